package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.core.Result;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: user profiles. Profiles live on the IM
 * server, where the app's own server writes them (name, avatar, gender of each of its users): setProfiles is that
 * server's side, read at each lookup. Without it, or for an account it does not know, a lookup finds nothing and a
 * fetch leaves the account out, as the service does for unknown accounts.
 */
public class UserService {
    private static volatile Function<String, NimUserInfo> profiles;

    /** The app's server's users as the IM server holds them (its stand-in sets this). */
    public static void setProfiles(Function<String, NimUserInfo> source) {
        profiles = source;
    }

    public NimUserInfo getUserInfo(String account) {
        Function<String, NimUserInfo> source = profiles;
        return source == null || account == null ? null : source.apply(account);
    }

    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        List<NimUserInfo> found = new ArrayList<>();
        for (String account : accounts) {
            NimUserInfo info = getUserInfo(account);
            if (info != null) {
                found.add(info);
            }
        }
        return Result.success(found);
    }

    /** One profile as the IM server keeps it. */
    public static final class Profile implements NimUserInfo {
        private final String account;
        private final String name;
        private final String avatar;
        private final GenderEnum gender;

        public Profile(String account, String name, String avatar, GenderEnum gender) {
            this.account = account;
            this.name = name;
            this.avatar = avatar;
            this.gender = gender;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }

        @Override
        public GenderEnum getGenderEnum() {
            return gender;
        }
    }
}
