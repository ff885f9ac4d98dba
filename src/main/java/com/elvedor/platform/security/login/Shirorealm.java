/*
 * Authenticates a user name and token against a remote HTTP service and builds the Shiro
 * authorization for that user. doGetAuthenticationInfo posts account, ssoproject and token to the
 * URL in property restauthurl. It Base64-decodes the reply into a JSON array of user, user info
 * and access flag. Only when the flag is "true" does it store the user and info in the servlet
 * session and accept the login. doGetAuthorizationInfo grants role sysuser and, when property
 * isinvoke is "true", asks bean extendServiceImpl from spring-shiro-int.xml for permissions. Both
 * methods reach that bean by reflection, by method name.
 */
package com.elvedor.platform.security.login;

import com.szhome.security.ext.UserInfo;
import com.elvedor.platform.security.login.model.Permissions;
import com.elvedor.platform.security.login.model.Role;
import com.elvedor.platform.security.login.model.User;
import com.elvedor.platform.security.util.PropertiesUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.cache.CacheManager;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class Shirorealm extends AuthorizingRealm {
    private CacheManager cacheManager;
    /**
     * Project identifier sent with every authentication request under the key ssoproject; it is
     * filled only through setSsoproject.
     */
    private String ssoproject;
    Logger logger =Logger.getLogger(Shirorealm.class);


    /**
     * 功能: 根据用户信息查询角色，权限并装配
     */
    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {

        //先判断是否登陆
        if (!SecurityUtils.getSubject().isAuthenticated()) {
            // An unauthenticated subject gets no authorization: its cached data is dropped and it
            // is logged out, so every role or permission check on it fails.
            doClearCache(principals);// 清除cache缓存
            SecurityUtils.getSubject().logout();// 注销该Subject主体的身份
            return null;
        }

        // Reached only for an authenticated subject.
        if (null == principals) {
            throw new AuthorizationException("parameters principals is null");
        }

        // Login through this realm registers the user name as the only principal, so this is that
        // name.
        String account = (String) super.getAvailablePrincipal(principals);
        // An empty account returns null, which gives the subject no roles or permissions.
        if ("".equals(account) || account.isEmpty() ) {
            return null;
        }

        List listPrincipals = principals.asList();
        Map attributes= null;
        // A second principal is treated as an attribute map. A non-empty map makes the method
        // return null and grant nothing. Logins through this realm create just one principal, so
        // the map stays null on that path.
        if(listPrincipals.size()>1){
            attributes = (Map)listPrincipals.get(1);
        }
        if(!(attributes==null||attributes.size()<=0)) {
            return null;
        }

        // 构建权限信息
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        // Every subject that gets this far holds role sysuser, whether or not the extension bean
        // runs.
        info.addRole("sysuser");

        Boolean isinvoke=  false;
        String sisinvoke="";
        try {
            // The property's bytes are read as ISO-8859-1 and re-decoded as GBK, which leaves the
            // ASCII text true unchanged. A missing property throws on getBytes, and the empty
            // catch keeps isinvoke false, so the extension is skipped.
            sisinvoke=new String(PropertiesUtils.getInstance().getProperty("isinvoke").getBytes("ISO-8859-1"),"GBK");
            if("true".equals(sisinvoke)){
                isinvoke=true;
            }
        }catch (Exception e){
        }
        if(isinvoke) {
            // 从spring-shiro-int.xml加载扩展服务
            ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("spring-shiro-int.xml");
            try (ctx) {
            //根据xml配置中的extendServiceImpl获取
            Object object = ctx.getBean("extendServiceImpl");
            Method method = null;
            try {
                // The lookup needs only a public getPermList(String) on the bean's class, not the
                // ExtendService type. If the method is absent, method stays null and no
                // permissions are added.
                method = object.getClass().getMethod("getPermList", String.class);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            Subject subject = SecurityUtils.getSubject();
            // The id passed to the extension comes from the User held under "user" in the Shiro
            // session.
            User user = (User) subject.getSession().getAttribute("user");
            Object result = null;
            try {
                // Failures are printed and leave result null. A failure inside getPermList arrives
                // wrapped as InvocationTargetException.
                result = method == null ? null : method.invoke(object, user.getUser_id());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            // The result is a list of Permissions: each non-empty perm_code becomes a string
            // permission. Without a result the subject keeps only "sysuser".
            if (result != null) {
                addPermission((List<Permissions>) result, info);
            }
            }catch (NoSuchBeanDefinitionException e){
                // No extendServiceImpl bean is defined, so authorization proceeds with role
                // sysuser only.
                logger.warn("未定义user属性扩展类");
            }
        }

        return info;
    }

    /**
     * 功能: 验证用户是否登录。
     * 包括验证密码是否正确等。如果验证失败，可抛出相应的异常。
     */
    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(
            AuthenticationToken authtoken) throws AuthenticationException {

        InetAddress addr = null;
        try
        {
            // getLocalHost gives this server's own address, not the client's. On failure the error
            // is printed and addr stays null.
            addr = InetAddress.getLocalHost();
        } catch (UnknownHostException e1)
        {
            e1.printStackTrace();
        }
        // The host IP is used only in the log lines below, empty when the host name is not resolved.
        String ip = addr == null ? "" : addr.getHostAddress();
        UsernamePasswordToken token = (UsernamePasswordToken) authtoken;
        // The password is the SSO token forwarded to the service. An empty one returns null before
        // any HTTP request, and Shiro then treats the token as having no account in this realm.
        String pwd = String.valueOf(token.getPassword());
        if(pwd==null||"".equals(pwd)){
            return null;
        }

        //从前台获取用户名
        String account = token.getUsername();
        //redis传参获取
        String authstr =getRedisInfo(account,ssoproject,pwd);

        //转json对象
        JSONArray ja = JSONArray.fromObject(authstr);
        // The code expects the decoded reply to be a JSON array: index 0 holds the user fields,
        // index 1 the user info and index 2 the isaccess flag.
        JSONObject jo= ja.getJSONObject(0);
        Map<String, Class> classMap = new HashMap<String,Class>();
        // With this mapping toBean builds Permissions elements for the permlist property. Other
        // list properties of User, such as rolelist, get no class mapping.
        classMap.put("permlist",Permissions.class);
        //拿到user信息
        User user = (User)JSONObject.toBean(jo,User.class,classMap);
        /**
         *  user.getRolelist()获取所有角色
         *  user.getGrouplist()获取所有群组
         *  user.getPermlist()获取所有权限
         */

        Boolean isinvoke=  false;
        String sisinvoke="";
        try {
            // isinvoke is read here in the same way as in doGetAuthorizationInfo.
            sisinvoke=new String(PropertiesUtils.getInstance().getProperty("isinvoke").getBytes("ISO-8859-1"),"GBK");
            if("true".equals(sisinvoke)){
                isinvoke=true;
            }
        }catch (Exception e){
        }
        if(isinvoke) {
            // 从spring-shiro-int.xml加载扩展服务
            ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("spring-shiro-int.xml");
            try (ctx) {
                //根据xml配置中的extendServiceImpl获取
                Object object = ctx.getBean("extendServiceImpl");
                Method method = null;
                try {
                    // addExtendMap(String) is found by name alone, and its returned map becomes
                    // the user's expdata.
                    method = object.getClass().getMethod("addExtendMap", String.class);
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }


                Object result = null;
                try {
                    result = method == null ? null : method.invoke(object, user.getUser_id());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

                // If the method is missing or fails, result is null and expdata is set to null. A
                // return value that is not a Map makes this cast throw ClassCastException.
                user.setExpdata((Map<Object, Object>) result);
            } catch (NoSuchBeanDefinitionException e) {
                logger.warn("未定义user属性扩展类");
            }
        }

        //web存储session
        JSONObject infojo= ja.getJSONObject(1);
        // parseUserInfo copies the fields from element 1 and always blanks the password.
        UserInfo userinfo= parseUserInfo(infojo);
        JSONObject accessjo= ja.getJSONObject(2);
        String isaccess = accessjo.getString("isaccess");
        logger.warn("isaccess======="+isaccess);
        // Only the exact text "true" grants access. Any other value, for example "false" or
        // "TRUE", returns null, and nothing is written to the session.
        if("true".equals(isaccess)) {
            // This needs a request bound to the current thread by Spring. Without one,
            // getRequestAttributes returns null.
            HttpServletRequest req = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
            HttpSession httpsession = req.getSession();
            httpsession.setAttribute("user", user);
            logger.warn("当前主机IP: "+ip+"-"+"将user初始化到session");
            httpsession.setAttribute("userInfo", userinfo);
            logger.warn("当前主机IP: "+ip+"-"+"将userinfo初始化到session");
            //基本信息放入session
            httpsession.setAttribute("loginUser", userinfo.getUserAccount());
            httpsession.setAttribute("staffID", userinfo.getUserID());
            httpsession.setAttribute("staffName", userinfo.getUserName());

            httpsession.setAttribute("organID", userinfo.getOrganID());
            httpsession.setAttribute("organName", userinfo.getOrganName());
            // The unit is seconds: 54000 s is 15 hours.
            httpsession.setMaxInactiveInterval(54000);//设置超时时间

        }else{
            return null;
        }

        // 把该用户放入shiro中
        AuthenticationInfo info = new SimpleAuthenticationInfo(token.getUsername(), pwd, getName());
        // Clears the cached authentication and authorization for this user name, so the next check
        // rebuilds them for the new login.
        clearCache(info.getPrincipals());
        return info;
    }


    /**功能：把查询到的用户拆成角色信息放到shiro中
     * @param rolelist 角色集合
     * @param info 角色信息
     * @return
     */
    public SimpleAuthorizationInfo addRole(List<Role> rolelist,SimpleAuthorizationInfo info){
        // The role name is taken from each role's remark, and null or empty remarks are skipped.
        // For example, remarks [admin, "", null] add only admin. The method returns the same info
        // object it was given.
        for (int i = 0; i < rolelist.size(); i++) {
            if (!(rolelist.get(i).getRemark() == null || "".equals(rolelist.get(i).getRemark()))) {
                info.addRole(rolelist.get(i).getRemark());
            }
        }

        return info;
    }


    /**
     * 功能：把查询到的用户拆成权限信息放到shiro中
     * @param permlist 权限集合
     * @param info 权限信息
     * @return
     */
    public SimpleAuthorizationInfo addPermission(List<Permissions> permlist,SimpleAuthorizationInfo info){
        // Each non-empty perm_code becomes a string permission. SimpleAuthorizationInfo keeps
        // permissions in a set, so duplicate codes collapse. For example, codes [p_test, "",
        // p_test] leave just p_test.
        for (int i = 0; i < permlist.size(); i++) {
            if (!(permlist.get(i).getPerm_code() == null || "".equals(permlist.get(i).getPerm_code()))) {
                info.addStringPermission(permlist.get(i).getPerm_code());
            }
        }

        return info;
    }

    /**
     * 功能：查询redis
     * @param account
     * @param ssoproject
     * @param pwd
     * @return
     */
    public String  getRedisInfo(String account,String ssoproject,String pwd){

        String restauthurl="";
        try {
            // The URL is read with the same ISO-8859-1 to GBK re-decoding as isinvoke. If reading
            // fails, the URL stays empty.
            restauthurl=new String(PropertiesUtils.getInstance().getProperty("restauthurl").getBytes("ISO-8859-1"),"GBK");
        }catch (Exception e){
        }
        //redis传参返回信息
        String authstr ="";
        //传入参数
        JSONObject json = new JSONObject();
        // Request body, for example {"account":"u1","ssoproject":"p1","token":"abc"}, where token
        // carries the password.
        json.put("account", account);
        json.put("ssoproject", ssoproject);
        json.put("token", pwd);
        CloseableHttpClient httpclient = HttpClientBuilder.create().build();
        //配置请求路径
        HttpPost post = new HttpPost(restauthurl);
        // try-with-resources closes the client, and with it its connections, after the reply is
        // read or on any error.
        try (httpclient) {
            //封装参数
            StringEntity s =new StringEntity(json.toString(),"UTF-8");
            s.setContentType("application/json;charset=UTF-8");
            post.setEntity(s);
            //执行请求
            HttpResponse res = httpclient.execute(post);


            // Only a 200 reply is decoded. Any other status returns the empty string to the
            // caller.
            if(res.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                String result = EntityUtils.toString(res.getEntity());
                Base64 base64 = new Base64();
                //解码
                authstr = new String(base64.decode(result),"UTF-8");
            }
            return authstr;
        } catch (Exception e) {
            // The failure is rethrown unchecked with its cause. Shiro's authenticator wraps it,
            // and the login caller sees an AuthenticationException.
            throw new RuntimeException(e);
        }
    }

   //解析redis返回的用户信息
   public UserInfo parseUserInfo(JSONObject json){
       // Every value is cast directly, so a wrong type, such as a number under email, throws
       // ClassCastException. A missing key gives null. List fields receive json-lib JSONArray
       // objects, which implement List.
       UserInfo userinfo =new UserInfo();
       userinfo.setDevolveUserIDs((List<String>)json.get("devolveUserIDs"));	//任免用户IDs
       userinfo.setEmail((String)json.get("email"));	                                                                    //电子邮箱
       userinfo.setEmerPhone((String)json.get("emerPhone"));	                                                            //紧急联系电话
       userinfo.setEmpNo((String)json.get("empNo"));	                                                                    //工号
       userinfo.setFax((String)json.get("fax"));	                                                                        //传真
       userinfo.setGender((String)json.get("gender"));                                                                      //性别
       userinfo.setHistoryUser((Boolean)json.get("historyUser"));	                                                        //是否是历史用户
       userinfo.setHomePhone((String)json.get("homePhone"));	                                                            //家庭电话
       userinfo.setHrUserID((String)json.get("hrUserID"));		                                                            //HR系统用户ID
       userinfo.setImAccount((String)json.get("imAccount"));	                                                            //IM账号
       userinfo.setMobileTel((String)json.get("mobileTel"));		                                                        //移动电话（手机）
       userinfo.setNickName((String)json.get("nickName"));	                                                                //昵称
       userinfo.setOfficeTel((String)json.get("officeTel"));	                                                            //办公电话
       userinfo.setOrderNum((String)json.get("orderNum"));	                                                                //排序号
       userinfo.setOrganID((String)json.get("organID"));	                                                                //组织结构ID
       userinfo.setOrganLeader((Boolean)json.get("organLeader"));	                                                        //是否是组织管理员（管理员or普通用户）
       userinfo.setOrganName((String)json.get("organName"));	                                                            //组织结构名称
       userinfo.setPassword("");	                                                                                        //清空用户密码
       userinfo.setPositionID((String)json.get("positionID"));	                                                            //职位ID
       userinfo.setRelBureau((String)json.get("relBureau"));	                                                            //分管局ID
       userinfo.setRelBureauChnName((String)json.get("relBureauChnName"));		                                            //分管局中文名称
       userinfo.setRelBureauCode((String)json.get("relBureauCode"));	                                                    //分管局代码
       userinfo.setRelBureauDataCode((String)json.get("relBureauDataCode"));
       userinfo.setRelGroups((List<String>)json.get("relGroups"));	//用户所属群组信息
       userinfo.setUserAccount((String)json.get("userAccount"));	                                                        //用户账号
       userinfo.setUserID((String)json.get("userID"));	                                                                    //用户id
       userinfo.setUserName((String)json.get("userName"));		                                                            //用户名称
       userinfo.setUserPermList((List<String>)json.get("userPermList"));	                                                //用户权限列表
       userinfo.setValid((Boolean)json.get("valid"));
       return userinfo;
   }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    public void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    public String getSsoproject() {
        return ssoproject;
    }

    /**
     * The value is sent unchanged with every authentication request made by getRedisInfo.
     */
    public void setSsoproject(String ssoproject) {
        this.ssoproject = ssoproject;
    }
}
