/*
 * Two request handlers read the logged-in user twice, once from the Shiro session and once from
 * the servlet HttpSession, where Shirorealm writes "user" and "userInfo" after a granted login.
 * Both return the view name "success". hello prints the principal and user names to standard
 * output. hsession puts the role list from each source into the model, so a view can compare the
 * two.
 */
package com.elvedor.platform.security.helloworld;

import com.szhome.security.ext.UserInfo;
import com.elvedor.platform.security.login.model.Role;
import com.elvedor.platform.security.login.model.User;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Class-level prefix, so the handlers answer at /Helloworld/helloworld and /Helloworld/hsession.
 */
@RequestMapping("/Helloworld")
public class HelloWorld {

    @RequestMapping("/helloworld")
    public String hello(Model model,HttpServletRequest request){
        User  user = null;
        UserInfo userinfo = null;
        Subject subject = SecurityUtils.getSubject();
        // The principal is the user name that Shirorealm passes to SimpleAuthenticationInfo at
        // login.
        System.out.println("subject:"+subject.getPrincipal().toString());
        Session session = subject.getSession();
        user = (User) session.getAttribute("user");
        System.out.println("user.username:"+user.getUser_name()+"======");
        userinfo = (UserInfo) session.getAttribute("userInfo");

        // The request comes from the thread-bound RequestContextHolder, the same lookup Shirorealm
        // uses when it writes these session attributes.
        HttpServletRequest req=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
        HttpSession httpsession = req.getSession();
        // These reads replace the values taken from the Shiro session, so the printout below shows
        // the HttpSession copy.
        user = (User) httpsession.getAttribute("user");
        userinfo= (UserInfo) httpsession.getAttribute("userInfo");
        System.out.println("userinfo.username:"+userinfo.getUserName()+"======");
        return "success";
    }

    @RequestMapping("/hsession")
    public String hsession(Model model,HttpServletRequest request){

        User  user = null;
        List<Role> rolelist1 = null;
        UserInfo userinfo = null;
        Subject subject = SecurityUtils.getSubject();
        Session session = subject.getSession();
        user = (User) session.getAttribute("user");
        rolelist1= user.getRolelist();
        user.getGrouplist();
        user.getPermlist();
        userinfo = (UserInfo) session.getAttribute("userInfo");

        HttpServletRequest req=((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        HttpSession httpsession = req.getSession();
        user = (User) httpsession.getAttribute("user");
        List<Role> rolelist2= user.getRolelist();
        userinfo= (UserInfo) httpsession.getAttribute("userInfo");

        // rolelist1 comes from the Shiro session's User and rolelist2 from the HttpSession's User.
        model.addAttribute("rolelist1",rolelist1);
        model.addAttribute("rolelist2",rolelist2);
        return "success";
    }

}
