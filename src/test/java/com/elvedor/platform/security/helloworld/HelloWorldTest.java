package com.elvedor.platform.security.helloworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elvedor.platform.security.login.ShirorealmTest;
import com.elvedor.platform.security.login.model.User;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.util.ThreadContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.ui.ExtendedModelMap;
import org.springframework.web.context.request.RequestContextHolder;

public class HelloWorldTest {
    private final MockHttpServletRequest request = new MockHttpServletRequest();
    private final ExtendedModelMap model = new ExtendedModelMap();

    @Before
    public void signIn() throws Exception {
        ShirorealmTest.bind(request).login(new UsernamePasswordToken("alice", "alice123"));
    }

    /**
     * Clears the thread's subject and request bindings that bind set, so the next test starts
     * unbound.
     */
    @After
    public void unbind() {
        ThreadContext.remove();
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    public void helloworldPrintsTheSignedInUserAndAnswersSuccess() {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output goes to an autoflushing buffer, and finally restores the console even when hello
        // throws.
        System.setOut(new PrintStream(printed, true));
        try {
            assertEquals("success", new HelloWorld().hello(model, request));
        } finally {
            System.setOut(console);
        }
        assertTrue(printed.toString().contains("subject:alice"));
        assertTrue(printed.toString().contains("user.username:alice"));
        assertTrue(printed.toString().contains("userinfo.username:Alice Wang"));
    }

    @Test
    public void hsessionPutsBothRoleListsInTheModel() {
        assertEquals("success", new HelloWorld().hsession(model, request));
        // The model entries must be the session User's own list, not copies, which assertSame
        // checks.
        List<?> roles = ((User) request.getSession().getAttribute("user")).getRolelist();
        assertEquals(2, roles.size());
        assertSame(roles, model.get("rolelist1"));
        assertSame(roles, model.get("rolelist2"));
    }
}
