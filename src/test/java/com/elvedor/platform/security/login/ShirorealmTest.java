package com.elvedor.platform.security.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.elvedor.platform.security.login.model.Permissions;
import com.elvedor.platform.security.login.model.Role;
import com.elvedor.platform.security.login.model.User;
import com.elvedor.platform.security.util.PropertiesUtils;
import com.szhome.security.ext.UserInfo;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.http.HttpSession;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.mgt.RealmSecurityManager;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.apache.shiro.web.env.IniWebEnvironment;
import org.apache.shiro.web.mgt.WebSecurityManager;
import org.apache.shiro.web.subject.WebSubject;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class ShirorealmTest {
    /**
     * Built once by bind and shared by every test class in the JVM; null means nothing has been
     * started yet.
     */
    private static WebSecurityManager securityManager;

    /**
     * Starts the auth-service stand-in as the README does and Shiro from shiro.ini, once; then binds
     * the request and its subject the way RequestContextListener and the Shiro filter do.
     */
    public static Subject bind(MockHttpServletRequest request) throws Exception {
        // The lock and null check let only the first caller start the process, so two classes in
        // one JVM never launch two services on one port.
        synchronized (ShirorealmTest.class) {
            if (securityManager == null) {
                int port = new URL(PropertiesUtils.getInstance().getProperty("restauthurl")).getPort();
                Process authService = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                        "stubs/authservice/AuthService.java", String.valueOf(port)).inheritIO().start();
                // Without this hook the child process would outlive the tests and keep holding the
                // port.
                Runtime.getRuntime().addShutdownHook(new Thread(authService::destroy));
                // Polls until the port accepts a connection: attempts 0 to 100 with a 200 ms sleep
                // between them, so it gives up after 100 sleeps, about 20 seconds, and rethrows
                // the last connect error.
                for (int tries = 0; ; tries++) {
                    try (Socket socket = new Socket("localhost", port)) {
                        break;
                    } catch (IOException e) {
                        if (tries == 100) {
                            throw e;
                        }
                        Thread.sleep(200);
                    }
                }
                IniWebEnvironment environment = new IniWebEnvironment();
                environment.setServletContext(new MockServletContext());
                environment.init();
                securityManager = environment.getWebSecurityManager();
            }
        }
        // These steps run on every call, outside the lock, because each test has its own request
        // and the bindings belong to the current thread.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        Subject subject = new WebSubject.Builder(securityManager, request, new MockHttpServletResponse()).buildWebSubject();
        // This makes it the subject that SecurityUtils hands to code on this thread until unbind
        // removes it.
        ThreadContext.bind(subject);
        return subject;
    }

    @After
    public void unbind() {
        ThreadContext.remove();
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    public void signInStoresTheUserInTheHttpSession() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        bind(request).login(new UsernamePasswordToken("alice", "alice123"));
        HttpSession session = request.getSession();
        User user = (User) session.getAttribute("user");
        assertEquals("alice", user.getUser_name());
        // Index 1 is the second permission, in the order the reply lists them for alice.
        assertEquals("p_write", user.getPermlist().get(1).getPerm_code());
        assertEquals("Alice Wang", ((UserInfo) session.getAttribute("userInfo")).getUserName());
        assertEquals("alice", session.getAttribute("loginUser"));
        assertEquals("u001", session.getAttribute("staffID"));
        assertEquals("Alice Wang", session.getAttribute("staffName"));
        assertEquals("o01", session.getAttribute("organID"));
        assertEquals("Head Office", session.getAttribute("organName"));
        // 15 * 3600 = 54000 seconds, so sign-in must set a 15-hour idle timeout on the session.
        assertEquals(15 * 3600, session.getMaxInactiveInterval());
    }

    @Test
    public void anAccountInChineseCharactersSignsIn() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        bind(request).login(new UsernamePasswordToken("王芳", "wangfang"));
        assertEquals("王芳", request.getSession().getAttribute("loginUser"));
    }

    @Test
    public void wrongOrEmptyPasswordIsRefused() throws Exception {
        // Each password gets a fresh request and subject; getSession creates an empty session if
        // none exists, so a refused login shows as a null "user" rather than as a missing session.
        for (String password : new String[] {"wrong", ""}) {
            MockHttpServletRequest request = new MockHttpServletRequest();
            Subject subject = bind(request);
            assertThrows(AuthenticationException.class, () -> subject.login(new UsernamePasswordToken("alice", password)));
            assertNull(request.getSession().getAttribute("user"));
        }
    }

    @Test
    public void onlyASignedInSubjectWithoutAttributesIsAuthorized() throws Exception {
        Subject subject = bind(new MockHttpServletRequest());
        // Takes the first realm of the shared manager and casts it, so shiro.ini must list
        // Shirorealm first; calling doGetAuthorizationInfo directly works because this test shares
        // the realm's package.
        Shirorealm realm = (Shirorealm) ((RealmSecurityManager) securityManager).getRealms().iterator().next();
        assertNull(realm.doGetAuthorizationInfo(new SimplePrincipalCollection("bob", realm.getName())));
        subject.login(new UsernamePasswordToken("bob", "bob456"));
        assertTrue(subject.hasRole("sysuser"));
        assertNull(realm.doGetAuthorizationInfo(new SimplePrincipalCollection(
                Arrays.asList("bob", Collections.singletonMap("key", "value")), realm.getName())));
    }

    @Test
    public void extensionServiceAddsExpdataAndPermissions() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        Subject subject = bind(request);
        subject.login(new UsernamePasswordToken("bob", "bob456"));
        User user = (User) request.getSession().getAttribute("user");
        assertEquals(new ExtendServiceImpl().addExtendMap(user.getUser_id()), user.getExpdata());
        assertTrue(subject.isPermitted("p_test"));
    }

    /**
     * Needs no bind: both methods return the info passed in and add only names that are neither
     * null nor empty.
     */
    @Test
    public void addRoleAndAddPermissionSkipNullAndEmptyNames() {
        Shirorealm realm = new Shirorealm();
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        assertSame(info, realm.addRole(Arrays.asList(role("admin"), role(null), role("")), info));
        assertSame(info, realm.addPermission(Arrays.asList(perm("p_edit"), perm(null), perm("")), info));
        assertEquals(Collections.singleton("admin"), info.getRoles());
        assertEquals(Collections.singleton("p_edit"), info.getStringPermissions());
    }

    private static Role role(String remark) {
        Role role = new Role();
        role.setRemark(remark);
        return role;
    }

    private static Permissions perm(String code) {
        Permissions perm = new Permissions();
        perm.setPerm_code(code);
        return perm;
    }
}
