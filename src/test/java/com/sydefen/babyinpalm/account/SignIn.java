package com.sydefen.babyinpalm.account;

import static org.junit.Assert.assertEquals;

import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.ActivityCollectorUtil;
import com.sydefen.babyinpalm.userinfo.entity.School;

/** Logs a seeded user in as the login screen does: login, user info, the first school and role, saved. */
class SignIn {
    static void as(String phone) throws Exception {
        ActivityCollectorUtil.activities.clear();
        assertEquals(0, LoginDao.login(phone, "12345678"));
        String info = LoginDao.GetInfo();
        School school = LoginDao.getSchools(info).get(0);
        String role = LoginDao.getRols(school.getName(), info).get(0);
        assertEquals(0, LoginDao.ChangeRole(school.getId(), role));
        LoginDao.saveUserAll(school, role, info);
    }
}
