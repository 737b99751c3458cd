/*
 * Supplies a hard-coded list of binary class names, each for a nested Route class inside a
 * fragment class, grouped by UI package. They are plain strings, so the compiler never checks
 * them. Renaming, moving or deleting a fragment leaves a stale entry that nothing in this method
 * detects. A hot-fix patch can replace the whole result through the static redirect before the
 * list is built.
 */
package com.renvafen.router;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.List;

/**
 * No instance state; every instance returns the same names unless a patch says otherwise.
 */
public class RouteGroup {
    /**
     * Static, so one patch assignment affects every RouteGroup instance at once.
     */
    public static ChangeQuickRedirect changeQuickRedirect; // hot-fix patch redirect
    /**
     * Builds a new ArrayList on each call, so a caller may add to or remove from it without
     * changing what later calls get. Its order is the order of the add calls below.
     */
    public List<String> getClassNameList() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9619, new Class[0], List.class);
        // A patched result is cast to List unchecked and returned as is, so none of the built-in
        // names are added to it.
        if (result.isSupported) {
            return (List) result.result;
        }
        // Ends up with 122 entries. Adding a screen means adding one more string in exactly the
        // same form.
        List<String> res = new ArrayList<>();
        // Each string is the dot-separated package and outer class, then a dollar sign and the
        // nested class name Route. That is the binary form Class.forName expects for a nested
        // class; a dot in that place would not resolve. The first group is the breaks package, 7
        // entries.
        res.add("com.garlavo.liudao.ui.breaks.SubmitReasonFragment$Route");
        res.add("com.garlavo.liudao.ui.breaks.MyBreakFragment$Route");
        res.add("com.garlavo.liudao.ui.breaks.BreakPublishFragment$Route");
        res.add("com.garlavo.liudao.ui.breaks.BreakDetailFragment$Route");
        res.add("com.garlavo.liudao.ui.breaks.BreakSubmitFragment$Route");
        res.add("com.garlavo.liudao.ui.breaks.RewardAddFragment$Route");
        res.add("com.garlavo.liudao.ui.breaks.BreakCollectFragment$Route");
        // Dynamic package, 8 entries. The last two live one level deeper in dynamic.publish, and
        // their strings must spell that sub-package out.
        res.add("com.garlavo.liudao.ui.dynamic.DynamicDetailFragment$Route");
        res.add("com.garlavo.liudao.ui.dynamic.CommentDetailFragment$Route");
        res.add("com.garlavo.liudao.ui.dynamic.MyDynamicFragment$Route");
        res.add("com.garlavo.liudao.ui.dynamic.TopicSelectFragment$Route");
        res.add("com.garlavo.liudao.ui.dynamic.TopicDynamicFragment$Route");
        res.add("com.garlavo.liudao.ui.dynamic.ComplaintFragment$Route");
        res.add("com.garlavo.liudao.ui.dynamic.publish.PublishPoiFragment$Route");
        res.add("com.garlavo.liudao.ui.dynamic.publish.DynamicPublishFragment$Route");
        // Chat package, 4 entries.
        res.add("com.garlavo.liudao.ui.chat.HelpServiceFragment$Route");
        res.add("com.garlavo.liudao.ui.chat.ChatHomeFragment$Route");
        res.add("com.garlavo.liudao.ui.chat.GiveRPFragment$Route");
        res.add("com.garlavo.liudao.ui.chat.ChatMapFragment$Route");
        // Auth package, 9 entries.
        res.add("com.garlavo.liudao.ui.auth.FaceLivenessFragment$Route");
        res.add("com.garlavo.liudao.ui.auth.CarProofFragment$Route");
        res.add("com.garlavo.liudao.ui.auth.FaceFailureFragment$Route");
        res.add("com.garlavo.liudao.ui.auth.VideoAuthFragment$Route");
        res.add("com.garlavo.liudao.ui.auth.SubmitVerifyFragment$Route");
        res.add("com.garlavo.liudao.ui.auth.MyAuthFragment$Route");
        res.add("com.garlavo.liudao.ui.auth.CarBrandFragment$Route");
        res.add("com.garlavo.liudao.ui.auth.FaceDetectFragment$Route");
        res.add("com.garlavo.liudao.ui.auth.CarModelFragment$Route");
        // Person package, 17 entries, the largest group after login.
        res.add("com.garlavo.liudao.ui.person.EditNameFragment$Route");
        res.add("com.garlavo.liudao.ui.person.EditSignFragment$Route");
        res.add("com.garlavo.liudao.ui.person.MyMemberFragment$Route");
        res.add("com.garlavo.liudao.ui.person.FeedbackFragment$Route");
        res.add("com.garlavo.liudao.ui.person.ChangePwdFragment$Route");
        res.add("com.garlavo.liudao.ui.person.EditBgFragment$Route");
        res.add("com.garlavo.liudao.ui.person.EditLabelFragment$Route");
        res.add("com.garlavo.liudao.ui.person.EditStyleFragment$Route");
        res.add("com.garlavo.liudao.ui.person.UserInfoFragment$Route");
        res.add("com.garlavo.liudao.ui.person.MyImpressFragment$Route");
        res.add("com.garlavo.liudao.ui.person.EditJobFragment$Route");
        res.add("com.garlavo.liudao.ui.person.EditEduFragment$Route");
        res.add("com.garlavo.liudao.ui.person.EditAvatarFragment$Route");
        res.add("com.garlavo.liudao.ui.person.EditQQFragment$Route");
        res.add("com.garlavo.liudao.ui.person.ForgetPwdFragment$Route");
        res.add("com.garlavo.liudao.ui.person.EditRangeFragment$Route");
        res.add("com.garlavo.liudao.ui.person.EditWechatFragment$Route");
        // The web package adds a single entry.
        res.add("com.garlavo.liudao.ui.web.WebFragment$Route");
        // Message package, 8 entries spread over the package itself and its apply, dynamic, income
        // and impress sub-packages. Each string's path must match its sub-package exactly.
        res.add("com.garlavo.liudao.ui.message.apply.ApplyMsgFragment$Route");
        res.add("com.garlavo.liudao.ui.message.dynamic.DynamicMsgFragment$Route");
        res.add("com.garlavo.liudao.ui.message.SystemMsgFragment$Route");
        res.add("com.garlavo.liudao.ui.message.TeamMsgFragment$Route");
        res.add("com.garlavo.liudao.ui.message.income.IncomeMsgFragment$Route");
        res.add("com.garlavo.liudao.ui.message.BreakMsgFragment$Route");
        res.add("com.garlavo.liudao.ui.message.impress.ImpressEditFragment$Route");
        res.add("com.garlavo.liudao.ui.message.impress.ImpressMsgFragment$Route");
        // Team package, 9 entries; the last four are in team.p2p.
        res.add("com.garlavo.liudao.ui.team.TeamThemeFragment$Route");
        res.add("com.garlavo.liudao.ui.team.MyTeamFragment$Route");
        res.add("com.garlavo.liudao.ui.team.TeamPublishFragment$Route");
        res.add("com.garlavo.liudao.ui.team.TeamJoinFragment$Route");
        res.add("com.garlavo.liudao.ui.team.TeamDetailFragment$Route");
        res.add("com.garlavo.liudao.ui.team.p2p.TeamP2PDetailFragment$Route");
        res.add("com.garlavo.liudao.ui.team.p2p.TeamP2PPubFragment$Route");
        res.add("com.garlavo.liudao.ui.team.p2p.TeamComplaintFragment$Route");
        res.add("com.garlavo.liudao.ui.team.p2p.TeamTakePicFragment$Route");
        // Points package, 2 entries.
        res.add("com.garlavo.liudao.ui.points.PointsBillFragment$Route");
        res.add("com.garlavo.liudao.ui.points.MyPointsFragment$Route");
        // Wallet package, 7 entries.
        res.add("com.garlavo.liudao.ui.wallet.DrawDetailFragment$Route");
        res.add("com.garlavo.liudao.ui.wallet.MyWalletFragment$Route");
        res.add("com.garlavo.liudao.ui.wallet.WalletBillFragment$Route");
        res.add("com.garlavo.liudao.ui.wallet.BindAlipayFragment$Route");
        res.add("com.garlavo.liudao.ui.wallet.ExchangeFragment$Route");
        res.add("com.garlavo.liudao.ui.wallet.WithdrawalFragment$Route");
        res.add("com.garlavo.liudao.ui.wallet.WithdrawBillFragment$Route");
        // Setting package, 13 entries.
        res.add("com.garlavo.liudao.ui.setting.GesturePwdFragment$Route");
        res.add("com.garlavo.liudao.ui.setting.PrivacySettingFragment$Route");
        res.add("com.garlavo.liudao.ui.setting.GestureVerifyFragment$Route");
        res.add("com.garlavo.liudao.ui.setting.GestureSecureFragment$Route");
        res.add("com.garlavo.liudao.ui.setting.GestureCreateFragment$Route");
        res.add("com.garlavo.liudao.ui.setting.AutoReplyFragment$Route");
        res.add("com.garlavo.liudao.ui.setting.BlacklistFragment$Route");
        res.add("com.garlavo.liudao.ui.setting.PushSettingFragment$Route");
        res.add("com.garlavo.liudao.ui.setting.LockSettingFragment$Route");
        res.add("com.garlavo.liudao.ui.setting.AlbumSettingFragment$Route");
        res.add("com.garlavo.liudao.ui.setting.TeamP2PSettingFragment$Route");
        res.add("com.garlavo.liudao.ui.setting.SettingFragment$Route");
        res.add("com.garlavo.liudao.ui.setting.TeamSettingFragment$Route");
        // Album package, 7 entries. AlbumPreviewFragment2 and AlbumPreviewFragment are separate
        // classes and each needs its own string.
        res.add("com.garlavo.liudao.ui.album.AlbumListFragment$Route");
        res.add("com.garlavo.liudao.ui.album.AlbumAroundFragment$Route");
        res.add("com.garlavo.liudao.ui.album.AlbumPreviewFragment2$Route");
        res.add("com.garlavo.liudao.ui.album.AlbumDefaultFragment$Route");
        res.add("com.garlavo.liudao.ui.album.AlbumSelectFragment$Route");
        res.add("com.garlavo.liudao.ui.album.AlbumPreviewFragment$Route");
        res.add("com.garlavo.liudao.ui.album.AlbumViewFragment$Route");
        // Login package, 21 entries, the largest group.
        res.add("com.garlavo.liudao.ui.login.NameWechatFragment$Route");
        res.add("com.garlavo.liudao.ui.login.SelectBodyFragment$Route");
        res.add("com.garlavo.liudao.ui.login.ChannelCheckFragment$Route");
        res.add("com.garlavo.liudao.ui.login.SelectRangeFragment$Route");
        res.add("com.garlavo.liudao.ui.login.SelectSexFragment$Route");
        res.add("com.garlavo.liudao.ui.login.SelectJobFragment$Route");
        res.add("com.garlavo.liudao.ui.login.UploadAvatarFragment$Route");
        res.add("com.garlavo.liudao.ui.login.ApplySuccessFragment$Route");
        res.add("com.garlavo.liudao.ui.login.SelectLabelFragment$Route");
        res.add("com.garlavo.liudao.ui.login.SelectStyleFragment$Route");
        res.add("com.garlavo.liudao.ui.login.InviteCodeInputFragment$Route");
        res.add("com.garlavo.liudao.ui.login.InviteCodePayFragment$Route");
        res.add("com.garlavo.liudao.ui.login.PwdLoginFragment$Route");
        res.add("com.garlavo.liudao.ui.login.ApplyingFragment$Route");
        res.add("com.garlavo.liudao.ui.login.ApplyFailureFragment$Route");
        res.add("com.garlavo.liudao.ui.login.BindPhoneFragment$Route");
        res.add("com.garlavo.liudao.ui.login.SelectBirthdayFragment$Route");
        res.add("com.garlavo.liudao.ui.login.UploadAlbumFragment$Route");
        res.add("com.garlavo.liudao.ui.login.InviteCodeApplyFragment$Route");
        res.add("com.garlavo.liudao.ui.login.CodeLoginFragment$Route");
        res.add("com.garlavo.liudao.ui.login.SelectSizeFragment$Route");
        // Sand package and its home, city, visitor and fans sub-packages, 9 entries.
        // UserHomeFragment and UserHomeFragment2 are distinct names.
        res.add("com.garlavo.liudao.ui.sand.home.UserHomeFragment$Route");
        res.add("com.garlavo.liudao.ui.sand.home.UserHomeFragment2$Route");
        res.add("com.garlavo.liudao.ui.sand.home.AuthedVideoFragment$Route");
        res.add("com.garlavo.liudao.ui.sand.city.SelectCityFragment$Route");
        res.add("com.garlavo.liudao.ui.sand.SandMapFragment$Route");
        res.add("com.garlavo.liudao.ui.sand.MyFollowFragment$Route");
        res.add("com.garlavo.liudao.ui.sand.SandSearchFragment$Route");
        res.add("com.garlavo.liudao.ui.sand.visitor.MyVisitorFragment$Route");
        res.add("com.garlavo.liudao.ui.sand.fans.MyFansFragment$Route");

        // Returned unsorted, in insertion order; this method neither loads nor checks any of the
        // named classes.
        return res;
    }
}
