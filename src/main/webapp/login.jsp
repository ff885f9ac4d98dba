<%@ page contentType="text/html;charset=UTF-8" %>
<html>
<body>
<h1>Sign in</h1>
<% if (request.getAttribute("shiroLoginFailure") != null) { %>
<p>Sign-in failed: ${shiroLoginFailure}</p>
<% } %>
<form method="post">
    <p>Account: <input type="text" name="username"></p>
    <p>Password: <input type="password" name="password"></p>
    <p><input type="submit" value="Sign in"></p>
</form>
</body>
</html>
