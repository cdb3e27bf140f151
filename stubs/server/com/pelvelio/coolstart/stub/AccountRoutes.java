package com.pelvelio.coolstart.stub;

import com.pelvelio.coolstart.stub.StubServer.HttpError;
import com.pelvelio.coolstart.stub.StubServer.Reply;
import com.pelvelio.coolstart.stub.StubServer.Req;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

/**
 * Account and session: SMS codes, registration, login, password reset, chat
 * token, client logs. The SMS a real backend would send is kept per phone: StubServer.smsCode
 * reads it, and the log shows it.
 */
class AccountRoutes {

    private final Store st;
    private final SecureRandom random = new SecureRandom();

    AccountRoutes(StubServer s) {
        st = s.store;
        s.on("/facade/login.do", this::login);
        s.on("/facade/sendRegistMessage", r -> sendCode(r, true));
        s.on("/facade/sendUpdateMessage", r -> sendCode(r, false));
        s.on("/facade/validateCode", this::validateCode);
        s.on("/userweb/user/regist", this::regist);
        s.on("/facade/updatePssword", this::updatePassword);
        s.on("/userweb/user/{userId}/updateToken", this::updateToken);
        s.on("/userweb/addLog", this::addLog);
    }

    /** status "ok" + ticket + user, or status "error". The password arrives as Base64(xor(pwd)). */
    private Reply login(Req r) {
        Store.User u = st.userByPhone(String.valueOf(r.p("cellphone")));
        if (u == null || !u.password.equals(r.p("password"))) {
            return Reply.json(Store.map("status", "error"));
        }
        Map<String, Object> user = st.userView(u);
        user.put("rId", u.rId);
        return Reply.json(Store.map("status", "ok", "ticket", UUID.randomUUID().toString(), "user", user));
    }

    /** "2" code sent, "1" phone already registered (register) or not registered (reset), "0" bad phone. */
    private Reply sendCode(Req r, boolean register) {
        String phone = r.p("cellphone");
        if (phone == null || !phone.matches("\\d{11}")) {
            return Reply.text("0");
        }
        if ((st.userByPhone(phone) != null) == register) {
            return Reply.text("1");
        }
        Store.SmsCode c = new Store.SmsCode();
        c.code = String.format("%06d", random.nextInt(1000000));
        st.smsCodes.put(phone, c);
        System.out.println("[stub] SMS to " + phone + ": " + c.code);
        return Reply.text("2");
    }

    private boolean codeMatches(Req r) {
        Store.SmsCode c = st.smsCodes.get(String.valueOf(r.p("cellphone")));
        return c != null && c.code.equals(r.p("code"));
    }

    /** "2" right code (the phone may now register), "0" wrong. */
    private Reply validateCode(Req r) {
        if (!codeMatches(r)) {
            return Reply.text("0");
        }
        st.smsCodes.get(r.p("cellphone")).verified = true;
        return Reply.text("2");
    }

    /** Needs a phone whose code validateCode accepted; answers {"userId": id}. */
    private Reply regist(Req r) {
        String phone = r.need("cellphone");
        Store.SmsCode c = st.smsCodes.get(phone);
        if (c == null || !c.verified) {
            throw new HttpError(403, "cellphone not verified");
        }
        if (st.userByPhone(phone) != null) {
            throw new HttpError(409, "cellphone registered");
        }
        Store.User u = new Store.User();
        u.id = String.valueOf(10000 + st.users.size());
        u.cellphone = phone;
        u.password = Store.clientForm(r.need("password"));
        u.nickName = r.need("nickName");
        u.icon = r.p("icon");
        u.sex = r.integer("sex");
        u.rId = "rc-" + u.id;  // the chat token is issued with the account; updateToken issues it anew
        st.users.put(u.id, u);
        st.smsCodes.remove(phone);
        return Reply.json(Store.map("userId", u.id));
    }

    /** "2" changed, "0" wrong code, "1" no such user. */
    private Reply updatePassword(Req r) {
        if (!codeMatches(r)) {
            return Reply.text("0");
        }
        Store.User u = st.userByPhone(r.p("cellphone"));
        String pwd = r.p("password");
        if (u == null || pwd == null) {
            return Reply.text("1");
        }
        u.password = Store.clientForm(pwd);
        st.smsCodes.remove(u.cellphone);
        return Reply.text("2");
    }

    /** Issues the user's chat token: {"valuse": "rc-<userId>"}. */
    private Reply updateToken(Req r) {
        Store.User u = st.knownUser(r.v("userId"));
        u.rId = "rc-" + u.id;
        return Reply.json(Store.map("valuse", u.rId));
    }

    private Reply addLog(Req r) {
        Store.ClientLog log = st.stamp(new Store.ClientLog());
        log.userId = r.p("userId");
        log.tag = r.p("tag");
        log.message = r.p("message");
        st.logs.add(log);
        System.out.println("[stub] client log " + log.userId + " " + log.tag + ": " + log.message);
        return Reply.text("true");
    }
}
