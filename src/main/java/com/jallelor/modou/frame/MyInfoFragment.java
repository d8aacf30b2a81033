/*
 * Shows the signed-in user's profile page: avatar, nickname, score, note, invite code and four
 * counters, plus shortcuts to other screens and a sheet for sharing an invite link. Data comes
 * from two server calls in a fixed chain: loadMyInfo fills the profile, and only on success does
 * it start loadMyNumber for the counters. Both results are kept in fields that are read by the
 * fill methods. Reloads happen on activity creation, on every resume and on an IndexEvent of type
 * 4. A share that succeeds is reported to the server through addScore.
 */
package com.jallelor.modou.frame;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallelor.modou.R;
import com.jallelor.modou.activity.AboutMeActivity;
import com.jallelor.modou.activity.ConfigActivity;
import com.jallelor.modou.activity.FSListActivity;
import com.jallelor.modou.activity.GZListActivity;
import com.jallelor.modou.activity.JFListActivity;
import com.jallelor.modou.activity.ModifyPersonInfoActivity;
import com.jallelor.modou.activity.MyCangListActivity;
import com.jallelor.modou.activity.TieListActivity;
import com.jallelor.modou.base.BaseFragment;
import com.jallelor.modou.event.EventBus;
import com.jallelor.modou.event.EventMessages;
import com.jallelor.modou.http.MyInfoResult;
import com.jallelor.modou.http.MyNumberResult;
import com.jallelor.modou.update.ActivityCollector.DensityUtil;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;
import com.jallelor.modou.view.ActivityClickListener;
import com.jallelor.modou.view.CircleImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Fragment whose root view is inflated once and reused; it also handles the clicks for its own
 * layout and for the share dialog's buttons.
 */
public class MyInfoFragment extends BaseFragment implements View.OnClickListener {

    private static final String logTag = "MyInfoFragment";

    /**
     * Cached root; it stays alive across view recreation, so the bound widget fields stay valid as
     * long as the fragment object lives.
     */
    private View rootView = null;

    private CircleImageView headImage;
    private TextView nameText, moneyText, despText;
    private LinearLayout friendsLayout, jifenLayout, reviewLayout, aboutLayout, configLayout;
    private LinearLayout fabiaoLayout, fensiLayout, hfLayout, guanzuLayout, cangLayout;
    private TextView fabiaoNumberText, fensiNumberText, hfNumberText, guanzuNumberText;
    private TextView yaoText;
    private ImageView yaoImage;

    /**
     * Last successful counters response; it is replaced only when a response has status 1.
     */
    private MyNumberResult myNumberResult;
    /**
     * Last successful profile response; fillMyInfo reads it right after it is assigned.
     */
    private MyInfoResult myInfoResult;

    /**
     * Title, description and link shared by all four share targets; the link is also passed as the
     * thumbnail image.
     */
    private String shareTitle = "摩豆";
    private String shareContent = "邀请好友";
    private String shareUrl = "http://203.0.113.1/appupdate.html";

    /**
     * Rebuilt every time the share sheet opens; the cancel case dismisses whichever instance is
     * current.
     */
    Dialog shareDialog;
    private LinearLayout shareWxLayout;
    private LinearLayout shareWxFriendLayout;
    private LinearLayout shareQqLayout;
    private LinearLayout shareQzoneLayout;
    private RelativeLayout shareCancelLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration is paired with the unregister in onDestroy, so events keep arriving while
        // the fragment object exists, even when its view is off screen.
        EventBus.getDefault().register(this, EventMessages.IndexEvent.class);

        // Needs the widgets bound in onCreateView, which runs before onActivityCreated; calling it
        // earlier would hit null fields.
        setClickListeners();

        // onResume also calls loadMyInfo, so the first display sends the profile request twice.
        loadMyInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this, EventMessages.IndexEvent.class);
    }

    /**
     * Only events with type 4 refresh the page; every other type is ignored.
     */
    public void onEvent(final EventMessages.IndexEvent event) {
        if (event.getType() == 4) {
            loadMyInfo();
            Log.e(logTag, "刷新数据");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a root view, so layout parameters on the XML root are not resolved
        // against the container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_info, null);
            bindViews(rootView);
        }

        // A view can have only one parent, and the cached root may still be attached to the
        // previous container; adding it again without detaching would throw IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * Every id must exist in fragment_my_info; a missing id leaves a null field that fails later
     * in setClickListeners or the fill methods.
     */
    private void bindViews(View view) {
        headImage = (CircleImageView) view.findViewById(R.id.person_im);
        nameText = (TextView) view.findViewById(R.id.my_name);
        moneyText = (TextView) view.findViewById(R.id.my_money);
        despText = (TextView) view.findViewById(R.id.my_desp);

        fabiaoNumberText = (TextView) view.findViewById(R.id.fabiao_number);
        fensiNumberText = (TextView) view.findViewById(R.id.fensi_number);
        hfNumberText = (TextView) view.findViewById(R.id.hf_number);
        guanzuNumberText = (TextView) view.findViewById(R.id.guanzu_number);
        cangLayout = (LinearLayout) view.findViewById(R.id.my_cang_ll);

        friendsLayout = (LinearLayout) view.findViewById(R.id.my_friends_ll);
        jifenLayout = (LinearLayout) view.findViewById(R.id.my_jifen_ll);
        reviewLayout = (LinearLayout) view.findViewById(R.id.my_review_ll);
        aboutLayout = (LinearLayout) view.findViewById(R.id.my_about_ll);
        configLayout = (LinearLayout) view.findViewById(R.id.my_config_ll);

        fabiaoLayout = (LinearLayout) view.findViewById(R.id.fabiao_ll);
        fensiLayout = (LinearLayout) view.findViewById(R.id.fensi_ll);
        hfLayout = (LinearLayout) view.findViewById(R.id.hf_ll);
        guanzuLayout = (LinearLayout) view.findViewById(R.id.guanzu_ll);

        yaoText = (TextView) view.findViewById(R.id.yao_tv);
        yaoImage = (ImageView) view.findViewById(R.id.yao_iv);
    }


    /**
     * Each profile control gets an ActivityClickListener built around this fragment; the dialog
     * buttons are wired separately because they are inflated only when the sheet opens.
     */
    private void setClickListeners() {
        cangLayout.setOnClickListener(new ActivityClickListener(this));
        friendsLayout.setOnClickListener(new ActivityClickListener(this));
        jifenLayout.setOnClickListener(new ActivityClickListener(this));
        reviewLayout.setOnClickListener(new ActivityClickListener(this));
        aboutLayout.setOnClickListener(new ActivityClickListener(this));
        configLayout.setOnClickListener(new ActivityClickListener(this));

        fabiaoLayout.setOnClickListener(new ActivityClickListener(this));
        fensiLayout.setOnClickListener(new ActivityClickListener(this));
        hfLayout.setOnClickListener(new ActivityClickListener(this));
        guanzuLayout.setOnClickListener(new ActivityClickListener(this));

        headImage.setOnClickListener(new ActivityClickListener(this));
    }

    /**
     * Starts the chain: profile request, then fillMyInfo, then the counters request.
     */
    private void loadMyInfo() {
        showLoading(true);
        Map<String, String> paramsMap = new HashMap<>();
        // String concatenation turns a null stored uid into the text "null", so the parameter is
        // never null.
        paramsMap.put("id", "" + PrefsHelper.getString(getActivity(), "uid"));
        HttpUtil.request(
                "http://203.0.113.1/index.php?s=/index/Account/getMemberInfo",
                paramsMap,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        dismissLoading();

                        Log.e(logTag, "my info data: " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.getInt("status");
                            // The value is discarded, but getString throws when "info" is missing,
                            // which sends the response to the catch block before any parsing into
                            // the model.
                            jsonObject.getString("info");
                            // Any status other than 1 leaves the previous values on screen and
                            // skips the counters request.
                            if (1 == status) {
                                myInfoResult = JSON.parseObject(result, MyInfoResult.class);
                                fillMyInfo();

                                // Counters load only after the profile succeeds, so a failed
                                // profile call also leaves the counters unchanged.
                                loadMyNumber();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or missing keys end here; only a log entry is
                            // written, with no message to the user.
                            dismissLoading();
                            Log.e(logTag, "result error:" + e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        dismissLoading();
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        dismissLoading();
                    }

                    // xUtils calls onFinished after success, error or cancel, so hiding the loader
                    // here covers every ending path.
                    @Override
                    public void onFinished() {
                        dismissLoading();
                    }
                }
        );
    }

    /**
     * Same response handling as loadMyInfo, but the uid is sent under the key "aid" instead of
     * "id".
     */
    private void loadMyNumber() {
        showLoading(true);

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("aid", "" + PrefsHelper.getString(getActivity(), "uid"));

        Log.e("mytest", "my info num   " + "aid" + PrefsHelper.getString(getActivity(), "uid"));
        HttpUtil.request(
                "http://203.0.113.1/index.php?s=/index/Account/getMyInfo",
                paramsMap,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        dismissLoading();

                        Log.e(logTag, "my number data: " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.getInt("status");
                            jsonObject.getString("info");
                            // fillNumbers runs only for status 1; myNumberResult keeps its old
                            // value otherwise.
                            if (1 == status) {
                                myNumberResult = JSON.parseObject(result, MyNumberResult.class);
                                fillNumbers();
                            }
                        } catch (JSONException e) {
                            dismissLoading();
                            Log.e(logTag, "result error:" + e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        dismissLoading();
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        dismissLoading();
                    }

                    @Override
                    public void onFinished() {
                        dismissLoading();
                    }
                }
        );
    }

    /**
     * Assumes myInfoResult and its data are non-null; it is called only after a status-1 parse.
     */
    private void fillMyInfo() {
        if (myInfoResult.getData().getHeadSrc() == null || "".equals(myInfoResult.getData().getHeadSrc())) {
            // no head image: the placeholder is picked by the user id
            switch (myInfoResult.getData().getId() % 4) {
                // The load of an empty head path is expected to fail, leaving the error drawable
                // on screen. Example: id 10 gives 10 % 4 = 2, which selects head_3. A negative id
                // gives a negative remainder, matches no case, and no image request is made.
                case 0:
                    Glide.with(this)
                            .load(HttpUtil.buildImageUrl(myInfoResult.getData().getHeadSrc()))
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.mipmap.head_1)
                            .into(headImage);
                    break;

                case 1:
                    Glide.with(this)
                            .load(HttpUtil.buildImageUrl(myInfoResult.getData().getHeadSrc()))
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.mipmap.head_2)
                            .into(headImage);
                    break;

                case 2:
                    Glide.with(this)
                            .load(HttpUtil.buildImageUrl(myInfoResult.getData().getHeadSrc()))
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.mipmap.head_3)
                            .into(headImage);
                    break;

                case 3:
                    // Unlike the other three cases, no disk cache strategy is set, so Glide's
                    // default caching applies.
                    Glide.with(this)
                            .load(HttpUtil.buildImageUrl(myInfoResult.getData().getHeadSrc()))
                            .error(R.mipmap.head_4)
                            .crossFade()
                            .into(headImage);
                    break;
            }

        } else
            Glide.with(this).load(HttpUtil.buildImageUrl(myInfoResult.getData().getHeadSrc())).error(R.mipmap.icon).crossFade().into(headImage);

        // Nickname and note are passed straight through; a null value shows an empty view.
        nameText.setText(myInfoResult.getData().getNick());
        // Concatenating with "" makes the score a String; passing a bare int to setText would be
        // treated as a string resource id.
        moneyText.setText("" + myInfoResult.getData().getScore());
        despText.setText(myInfoResult.getData().getNote());

        // With a null invite code, both views keep the visibility from the layout. An empty code
        // shows the image. Any other code shows the text with the code appended.
        if (myInfoResult.getData().getMyyqm() != null) {
            if (myInfoResult.getData().getMyyqm().equals("")) {
                yaoText.setVisibility(View.GONE);
                yaoImage.setVisibility(View.VISIBLE);
            } else {
                yaoText.setVisibility(View.VISIBLE);
                yaoText.setText("邀请码: " + myInfoResult.getData().getMyyqm());
                yaoImage.setVisibility(View.GONE);
            }
        }

    }

    private void fillNumbers() {
        // The "" prefix keeps each count from being read as a resource id by setText.
        fabiaoNumberText.setText("" + myNumberResult.getData().getTieNum());
        fensiNumberText.setText("" + myNumberResult.getData().getFsNum());
        hfNumberText.setText("" + myNumberResult.getData().getHfNum());
        guanzuNumberText.setText("" + myNumberResult.getData().getGzNum());
    }


    /**
     * Single dispatcher for the profile controls and the share sheet buttons, keyed on the clicked
     * view's id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.person_im:
                startActivity(new Intent(getActivity(), ModifyPersonInfoActivity.class));
                break;

            case R.id.guanzu_ll:
                startActivity(new Intent(getActivity(), GZListActivity.class));
                break;

            case R.id.fabiao_ll:
                // Posts and replies open the same list screen and differ only by the "typeid"
                // extra, 1 or 2.
                Intent myPostsIntent = new Intent(getActivity(), TieListActivity.class);
                myPostsIntent.putExtra("typeid", "1");
                startActivity(myPostsIntent);
                break;

            case R.id.hf_ll:
                Intent myRepliesIntent = new Intent(getActivity(), TieListActivity.class);
                myRepliesIntent.putExtra("typeid", "2");
                startActivity(myRepliesIntent);
                break;

            case R.id.fensi_ll:
                startActivity(new Intent(getActivity(), FSListActivity.class));
                break;

            case R.id.my_cang_ll:
                startActivity(new Intent(getActivity(), MyCangListActivity.class));
                break;

            // This entry opens the invite share sheet instead of another screen.
            case R.id.my_friends_ll:
                showShareDialog();
                break;

            case R.id.my_jifen_ll:
                Intent jfIntent = new Intent(getActivity(), JFListActivity.class);
                // The list screen receives its title text through the "title_tv" extra.
                jfIntent.putExtra("title_tv", "积分榜");
                startActivity(jfIntent);
                break;

            case R.id.my_about_ll:
                startActivity(new Intent(getActivity(), AboutMeActivity.class));
                break;

            case R.id.my_config_ll:
                startActivity(new Intent(getActivity(), ConfigActivity.class));
                break;

            case R.id.share_wx_ll:
                // Shares only when WeChat is installed; otherwise a toast asks the user to install
                // it. The outcome is reported to shareListener.
                if (UMShareAPI.get( getActivity() ).isInstall(getActivity(), SHARE_MEDIA.WEIXIN)) {
                    com.umeng.socialize.media.UMWeb web = new com.umeng.socialize.media.UMWeb(shareUrl);
                    web.setTitle(shareTitle);
                    web.setThumb(new UMImage(getActivity(), shareUrl));
                    web.setDescription(shareContent);

                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).setCallback(shareListener)
                            .share();
                } else {
                    Toast.makeText(getActivity(), "请安装微信应用", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.share_wx_frend_ll:
                // Same WeChat install check as above, but the card goes to
                // SHARE_MEDIA.WEIXIN_CIRCLE.
                if (UMShareAPI.get(getActivity()).isInstall(getActivity(), SHARE_MEDIA.WEIXIN)) {
                    com.umeng.socialize.media.UMWeb web = new com.umeng.socialize.media.UMWeb(shareUrl);
                    web.setTitle(shareTitle);
                    web.setThumb(new UMImage(getActivity(), shareUrl));
                    web.setDescription(shareContent);

                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).setCallback(shareListener)
                            .share();
                } else {
                    Toast.makeText(getActivity(), "请安装微信应用", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.share_qq_ll:

                // The QQ and Qzone branches build the same web card but skip any install check
                // before sharing.
                com.umeng.socialize.media.UMWeb web = new com.umeng.socialize.media.UMWeb(shareUrl);
                web.setTitle(shareTitle);
                web.setThumb(new UMImage(getActivity(), shareUrl));
                web.setDescription(shareContent);

                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QQ).withMedia(web).setCallback(shareListener)
                        .share();
                break;

            case R.id.share_qq_kj_ll:
                // A separate variable name is needed because "web" is already declared in the QQ
                // case, and all cases of a switch share one scope.
                com.umeng.socialize.media.UMWeb qzoneWeb = new com.umeng.socialize.media.UMWeb(shareUrl);
                qzoneWeb.setTitle(shareTitle);
                qzoneWeb.setThumb(new UMImage(getActivity(), shareUrl));
                qzoneWeb.setDescription(shareContent);

                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QZONE).withMedia(qzoneWeb).setCallback(shareListener)
                        .share();
                break;

            case R.id.share_canel:
                // shareDialog is always set here, because the cancel button exists only inside a
                // dialog built by showShareDialog.
                shareDialog.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Called only from shareListener.onResult. It reports the share to the server with the fixed
     * scoreType "5" and the raw uid, which can be null because there is no "" prefix.
     */
    private void addScore(){
        showLoading(true);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("aid", PrefsHelper.getString(getActivity(), "uid"));
        paramsMap.put("scoreType", "5");
        HttpUtil.request(
                "http://203.0.113.1/index.php?s=/index/index/addScore",
                paramsMap,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        dismissLoading();

                        Log.e(logTag, "score set: " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The status and info values are read but ignored; the response is
                            // only logged, and the page is not refreshed.
                            jsonObject.getInt("status");
                            jsonObject.getString("info");
                        } catch (JSONException e) {
                            dismissLoading();
                            Log.e(logTag, "result error:" + e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        dismissLoading();
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        dismissLoading();
                    }

                    @Override
                    public void onFinished() {
                        dismissLoading();
                    }
                }
        );
    }

    /**
     * Builds a fresh dialog and rebinds the five button fields on every call, so the button fields
     * always point at the current sheet.
     */
    private void showShareDialog() {
        shareDialog = new Dialog(getActivity(), R.style.MyDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.share_show_to_up, null);
        shareWxLayout = (LinearLayout) view.findViewById(R.id.share_wx_ll);
        shareWxFriendLayout = (LinearLayout) view.findViewById(R.id.share_wx_frend_ll);
        shareQqLayout = (LinearLayout) view.findViewById(R.id.share_qq_ll);
        shareQzoneLayout = (LinearLayout) view.findViewById(R.id.share_qq_kj_ll);
        shareCancelLayout = (RelativeLayout) view.findViewById(R.id.share_canel);

        // Must come after the findViewById lookups above; otherwise the button fields are still
        // null or belong to the previous dialog.
        setShareDialogListeners();

        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        shareDialog.setContentView(view);
        // The window is positioned after show(): it is anchored to the bottom, as wide as the
        // screen, and as tall as its content.
        shareDialog.show();
        // Screen width in pixels from DensityUtil, used so the sheet spans the whole display.
        int width = DensityUtil.getDisplayMetrics(getActivity()).widthPixels;
        //设置显示位置
        shareDialog.getWindow().setGravity(Gravity.BOTTOM);
        //设置宽度
        shareDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置动画
        shareDialog.getWindow().setWindowAnimations(R.style.PopupAnimation);
    }

    /**
     * Routes the share buttons through the same onClick as the profile controls; it depends on
     * showShareDialog having just found the views.
     */
    private void setShareDialogListeners() {
        shareWxLayout.setOnClickListener(new ActivityClickListener(this));
        shareWxFriendLayout.setOnClickListener(new ActivityClickListener(this));
        shareQqLayout.setOnClickListener(new ActivityClickListener(this));
        shareQzoneLayout.setOnClickListener(new ActivityClickListener(this));
        shareCancelLayout.setOnClickListener(new ActivityClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, so changes made in a screen opened from here
        // show up on return.
        loadMyInfo();

        Log.e(logTag, "start onResume~~~");
    }

    /**
     * Created with the fragment and passed to every ShareAction in onClick.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.e(logTag, "onResult: share success onResult: ");
            // Only a successful share sends the score request; errors and cancels just show a
            // toast.
            addScore();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Shows the error's message after a fixed prefix; a throwable without a message
            // appends the text "null".
            Toast.makeText(getActivity(), "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // A cancelled share shows a long toast and sends nothing to the server.
            Toast.makeText(getActivity(), "取消了", Toast.LENGTH_LONG).show();
        }
    };
}
