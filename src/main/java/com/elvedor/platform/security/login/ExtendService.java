/*
 * Contract for an extension bean that supplies extra user attributes and permissions by user id.
 */
package com.elvedor.platform.security.login;

import com.elvedor.platform.security.login.model.Permissions;

import java.util.List;
import java.util.Map;

public interface ExtendService {
    public Map<Object,Object> addExtendMap(String userid);
    public List<Permissions> getPermList(String userid);
}
