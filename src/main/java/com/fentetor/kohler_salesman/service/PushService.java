/*
 * Subclasses JCommonService and adds nothing beyond calling its no-argument constructor.
 */
package com.fentetor.kohler_salesman.service;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
    public PushService() {
        super();
    }
}
