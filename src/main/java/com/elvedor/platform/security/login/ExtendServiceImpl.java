/*
 * A fixed sample extension that ignores the user id. It returns a one-entry map (teststr to 123)
 * and a one-element permission list with code p_test. The list class comes from the
 * flex.messaging.io import.
 */
package com.elvedor.platform.security.login;

import com.elvedor.platform.security.login.model.Permissions;

import flex.messaging.io.ArrayList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtendServiceImpl implements ExtendService{
    @Override
    public Map<Object,Object> addExtendMap(String userid) {
        Map<Object, Object> map = new HashMap<Object,Object>();
        map.put("teststr","123");
        return map;
    }

    @Override
    public List<Permissions> getPermList(String userid) {
        List<Permissions> list = new ArrayList();
        Permissions perm = new Permissions();
        perm.setPerm_code("p_test");
        list.add(perm);
        return list;
    }

}
