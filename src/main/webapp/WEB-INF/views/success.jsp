<%@ page contentType="text/html;charset=UTF-8" %>
<html>
<body>
<h1>success</h1>
<% if (request.getAttribute("rolelist1") != null) { %>
<p>rolelist1 (Shiro session): ${rolelist1}</p>
<p>rolelist2 (HTTP session): ${rolelist2}</p>
<% } %>
</body>
</html>
