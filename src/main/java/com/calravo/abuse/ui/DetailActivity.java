/*
 * Shows one news item with its list of recorded voice comments ("tucao"), and lets the user play
 * them, record and upload a new one, log in, and share the item. getData asks the server for the
 * detail, and handle() with tag DETAIL stores the Detail and its talks, then fills the news area,
 * the bottom player and the record bar. Playback goes through the shared PlayMachine: play() picks
 * a source by play_type, the player callbacks post messages to handler, and handler moves
 * playindex on and calls play() again. Recording is press-and-hold on ll_record: a SpeexRecorder
 * thread writes the file while a one-second Timer posts countdown and timeout messages. The static
 * RECODE_STATE then drives updateTucaoBottom, and sendTalk uploads the file, after which the
 * detail is fetched again.
 */
package com.calravo.abuse.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSONObject;
import com.calravo.abuse.MyApplication;
import com.calravo.abuse.R;
import com.calravo.abuse.adapter.ShareAdapter;
import com.calravo.abuse.net.BetterNetWorkTask;
import com.calravo.abuse.net.NetRequest;
import com.calravo.abuse.util.ActivityUtil;
import com.calravo.abuse.util.CacheUtils;
import com.calravo.abuse.util.FileUtil;
import com.calravo.abuse.util.ImageUtils;
import com.calravo.abuse.util.InputStreamUtil;
import com.calravo.abuse.util.LogUtil;
import com.calravo.abuse.util.NetworkUtil;
import com.calravo.abuse.util.StringsUtil;
import com.calravo.abuse.view.PlayMachine;
import com.calravo.abuse.vo.BaseVo;
import com.calravo.abuse.vo.Content;
import com.calravo.abuse.vo.Detail;
import com.calravo.abuse.vo.LoginInfo;
import com.calravo.abuse.vo.MyRequest;
import com.calravo.abuse.vo.NewsImg;
import com.calravo.abuse.vo.QQInfo;
import com.calravo.abuse.vo.Talk;
import com.gauss.recorder.SpeexRecorder;
import com.github.kevinsawicki.wishlist.ViewUtils;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Receives share and authorization results, touches on the record button, and the three
 * PlayMachine events; plain clicks come through the onClick override.
 */
public class DetailActivity extends BasePageActivity implements PlatformActionListener,
        View.OnTouchListener, PlayMachine.OnPlayCompletionListener, PlayMachine.OnDownLoadListener,
        PlayMachine.OnPlayErrorListener {
    /**
     * Values of play_type, the source that play() plays: 1 steps through the talk list one after
     * another, 2 plays the single featured talk from the Detail, 3 plays the user's own recording
     * in file.
     */
    private static final int COOL_PLAY = 2;
    private static final int MULTI_PLAY = 1;
    private static final int RECORD_PLAY = 3;
    /**
     * News id taken from the Content extra; sent with both the detail request and the talk upload.
     */
    private int nid;
    /**
     * List position from the launching intent; end() hands it back with the talk count so the
     * caller can update that row.
     */
    private int position;
    /**
     * One debounce timestamp shared by "next" (3000 ms), "send" (3000 ms) and pressing record
     * (2000 ms), so a tap on one can hold back another tapped soon after.
     */
    private long clickTime;

    /**
     * True from a logged-in record press until release or updateTucaoBottom; while true, back and
     * share clicks are ignored.
     */
    private boolean show_record;
    /**
     * Whether the expanded talk panel rl_tucao_show_detail is shown; only showPlayDetail flips it.
     */
    private boolean detail_show;
    /**
     * Local recording my.spx in the user cache: SpeexRecorder writes it, play() and sendTalk read
     * it, and it is deleted on return to IDEL, on resume, on destroy and after a failed upload.
     */
    private File file;

    /**
     * Talks of the current Detail; null until the first DETAIL response, and the handler and
     * player callbacks index into it.
     */
    private List<Talk> talks;
    /**
     * Index into talks of the talk now loaded in the bottom player; the PLAY handler pulls it back
     * when it runs past the end.
     */
    private int playindex = 0;
    /**
     * Whether rl_tucao_detail is shown (translationY 0); showPlay flips it and slides the panel
     * out or back.
     */
    private boolean show = true;

    private int play_type = MULTI_PLAY;
    private Detail detail;
    private Talk talk;
    /**
     * Heights measured in updateBottomPlayer; showPlay and showPlayDetail slide each panel down by
     * its own height to hide it.
     */
    private float tucao_height, tucao_show_height;
    /**
     * twidth is the width of the cancel/confirm bar, and the record background slides left by it
     * when idle; record_width is passed as the portrait size for the talk avatar.
     */
    private float twidth, record_width;
    /**
     * Seconds counted by the recording timer; static, so it outlives the activity, and only the
     * IDEL branch of updateTucaoBottom sets it back to 0.
     */
    private static int recodeTime = 0;
    /**
     * Recorder states: RECORD_ING while the finger is down, RECODE_ED once a recording of usable
     * length exists, and IDEL when no recording exists.
     */
    private static final int RECORD_ING = 19;//正在录音
    private static final int RECODE_ED = 20;//录音结束
    private static final int IDEL = 18;//默认状态
    //整个状态机的状态
    private static int RECODE_STATE = IDEL;//默认空闲状态

    /**
     * Handles every click registered in setListener, plus ll_record while it is in click-to-play
     * mode (RECODE_ED).
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                // Back does nothing during a record press, so the recording flow is not torn down
                // halfway.
                if (!show_record) {
                    end();
                }
                break;
            case R.id.iv_set://分享
                // Share needs the loaded Detail, since every share text is built from its title
                // and share URL.
                if (!show_record && detail != null) {
                    MobclickAgent.onEvent(context, "comment_share");
                    // Playback is stopped and all play icons reset before the share dialog covers
                    // the screen.
                    stopPlay();
                    resetStyle();
                    View view = LayoutInflater.from(context).inflate(
                            R.layout.share_dialog, null);
                    GridView gridview = (GridView) view
                            .findViewById(R.id.gv_share);
                    //返回
                    TextView tv_cancel_share = (TextView) view
                            .findViewById(R.id.tv_cancel_share);

                    // share_imgs holds six icons and is paired with the string array; grid
                    // positions 0 to 5 match the cases of the item-click switch below.
                    ShareAdapter adapter = new ShareAdapter(context,
                            share_imgs, getResources()
                            .getStringArray(R.array.share_strs));

                    gridview.setAdapter(adapter);

                    dialog = newCustomDialog(R.style.dialog, view, true);
                    dialog.show();

                    tv_cancel_share.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(context, "comment_share_cancle");
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }

                        }
                    });
                    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {

                            // Grid order: 0 QQ zone story, 1 Sina Weibo, 2 WeChat chat, 3 WeChat
                            // Moments, 4 QQ, 5 SMS.
                            switch (position) {
                                case 0:
                                    // Remembered so that, if onClickStory has to log in first, a
                                    // later successful LOGIN response calls onClickStory again
                                    // instead of only showing a toast.
                                    share_to_qq = true;
                                    MobclickAgent.onEvent(context, "comment_share_qzone");
                                    onClickStory();
                                    break;
                                case 1:
                                    MobclickAgent.onEvent(context, "comment_share_sina");
                                    Platform weibo = ShareSDK.getPlatform(context, "SinaWeibo");
                                    weibo.setPlatformActionListener(DetailActivity.this); // 设置分享事件回调
                                    // 执行图文分享
                                    if (weibo.isValid()) {
                                        showShare(true, "SinaWeibo", true);
                                    } else {
                                        weibo.showUser(null);
                                    }
                                    break;
                                case 2:
                                    MobclickAgent.onEvent(context, "comment_share_wx");
                                    Platform wechatPlat = ShareSDK.getPlatform(context, "Wechat");
                                    shareToWechat(wechatPlat);
                                    break;
                                case 3:
                                    MobclickAgent.onEvent(context, "comment_share_fri");
                                    Platform WechatMomentPlat = ShareSDK.getPlatform(context, "WechatMoments");
                                    shareToWechat(WechatMomentPlat);
                                    break;
                                case 4:

                                    MobclickAgent.onEvent(context, "comment_share_qq");
                                    showShare(false, "QQ", false);
                                    break;
                                case 5:

                                    MobclickAgent.onEvent(context, "comment_share_mes");
                                    showShare(false, "ShortMessage", false);
                                    break;
                                default:
                                    break;
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        }
                    });
                }
                break;
            case R.id.rl_tucao_detail:
            // Both the panel and the arrow first make rl_tucao_show_detail visible, then
            // showPlayDetail toggles its slide and fade.
            case R.id.iv_show_detail://显示吐槽详情

                show(finder.find(R.id.rl_tucao_show_detail));
                showPlayDetail();
                break;
            case R.id.iv_play_machine_next:
                // Debounce: with the last click at t=1000 ms, a tap at 3500 ms gives 2500, which
                // is not over 3000, so only the too-fast toast shows.
                if (System.currentTimeMillis() - clickTime > 3000) {
                    MobclickAgent.onEvent(context, "commennt_next");
                    clickTime = System.currentTimeMillis();
                    play_type = MULTI_PLAY;
                    stopPlay();
                    // There is no bound check here; the PLAY handler does it. With 3 talks and
                    // index 2, this makes 3, the handler steps back to 2 and posts PLAY_COMPLETE.
                    playindex++;
                    handler.sendEmptyMessage(PLAY);
                } else {
                    ActivityUtil.show(this, "操作过快");
                }
                break;
            case R.id.rl_cool_play:
                // A second tap while the featured talk is playing stops it; any other state
                // switches to featured playback.
                if (playing && play_type == COOL_PLAY) {
                    playing = false;
                    stopPlay();
                    finder.setDrawable(R.id.iv_cool_play, R.drawable.detail_jing_play);

                } else {
                    // stopPlay comes first so any running player and animation stop and playing is
                    // false before play() sets it true for the new source.
                    play_type = COOL_PLAY;
                    stopPlay();
                    play();
                }
                break;
            case R.id.rl_machine_play:
                MobclickAgent.onEvent(context, "comment_listen_start_dialog");
                // Only reacts while the play icon is visible; play() swaps it for the loading
                // spinner while a talk downloads.
                if (finder.find(R.id.iv_machine_play).getVisibility() == View.VISIBLE) {
                    if (playing && play_type == MULTI_PLAY) {
                        MobclickAgent.onEvent(context, "comment_listen_pause");
                        playing = false;
                        stopPlay();
                        finder.setDrawable(R.id.iv_machine_play, R.drawable.btn_m_play);
                    } else {
                        MobclickAgent.onEvent(context, "comment_listen_start");
                        play_type = MULTI_PLAY;
                        stopPlay();
                        // Goes through the PLAY message so the handler reloads talk from playindex
                        // and refreshes the player labels before playing.
                        handler.sendEmptyMessage(PLAY);
                    }
                }
                break;
            case R.id.tv_cancel_talk://取消吐槽
                // Brings back the talk panel that the record press slid away.
                if (!show) {
                    showPlay();
                }
                if (playing && play_type == RECORD_PLAY) {
                    playing = false;
                    stopPlay();
                    finder.setDrawable(R.id.iv_play, R.drawable.play);
                    finder.setDrawable(R.id.iv_record, R.drawable.btn_play);
                }
                // Returning to IDEL makes updateTucaoBottom reset recodeTime, delete the file and
                // restore press-to-record.
                RECODE_STATE = IDEL;
                updateTucaoBottom();
                break;
            case R.id.tv_concern_talk://添加吐槽
                MobclickAgent.onEvent(context, "comment_add_submit");
                // Offline: the recording is dropped rather than kept for a later send.
                if (!NetworkUtil.isAvailable(context)) {
                    ActivityUtil.show(this, "网络不给力，请检查一下");
                    RECODE_STATE = IDEL;
                    updateTucaoBottom();
                } else {
                    //发送吐槽
                    playing = false;
                    finder.setDrawable(R.id.iv_cool_play, R.drawable.detail_jing_play);
                    // Stops the user's own recording if it is the one playing, before the upload
                    // starts.
                    if (play_type == RECORD_PLAY) {
                        stopPlay();
                        finder.setDrawable(R.id.iv_play, R.drawable.play);
                        finder.setDrawable(R.id.iv_record, R.drawable.btn_play);
                    }
                    // A second send within 3000 ms is ignored without a message.
                    if (System.currentTimeMillis() - clickTime > 3000) {
                        clickTime = System.currentTimeMillis();
                        sendTalk();
                    }
                }
                break;
            case R.id.ll_record:
                //播放录音
                if (playing && play_type == RECORD_PLAY) {
                    playing = false;
                    stopPlay();
                    finder.setDrawable(R.id.iv_play, R.drawable.play);
                    finder.setDrawable(R.id.iv_record, R.drawable.btn_play);
                } else {
                    RECODE_STATE = RECORD_PLAY;
                    play_type = RECORD_PLAY;
                    stopPlay();
                    play();
                }
                break;

            default:
                break;
        }
    }

    // 恢复样式
    private void resetStyle() {
        finder.setDrawable(R.id.iv_cool_play, R.drawable.detail_jing_play);
        if (record_show) {
            finder.setDrawable(R.id.iv_play, R.drawable.play);
            finder.setDrawable(R.id.iv_record, R.drawable.btn_play);
        }
        finder.setDrawable(R.id.iv_machine_play, R.drawable.btn_m_play);
    }

    /**
     * Set after a successful upload, so the next DETAIL response reopens the talk panel instead of
     * showing the first-use tip.
     */
    boolean send_talk;

    /**
     * Reads the whole recording into a string, signs it with the MD5 of that same string, and
     * posts it with uid, nid and duration as JSON. The reply comes back to handle() under tag
     * TUCAO. This needs a finished recording in file and a stored uid.
     */
    private void sendTalk() {
        String fileContent = InputStreamUtil.fileToString(file
                .getAbsolutePath());
        String sign = StringsUtil.Md5(fileContent);
        JSONObject json = new JSONObject();
        json.put("app_key", "android");
        json.put("uid", sp.getValue("uid", null));
        json.put("nid", nid);
        json.put("fileContent", fileContent);
        // Duration in whole seconds, as counted by the recording timer.
        json.put("saytime", recodeTime);
        json.put("filename", "voice.spx");
        json.put("sign", sign);
        // The progress dialog is closed by dismissMyDialog at the top of handle().
        showMyDialog(R.string.tucao);
        MyRequest req = new MyRequest("http://api.example", "/tucaoadd.php", json.toString());
        new BetterNetWorkTask(context).execute(this, TUCAO,
                new NetRequest(req, false, BaseVo.class));
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_detail_1;
    }

    @Override
    protected void findViewById() {
    }

    /**
     * Clears the PlayMachine singleton so the next getInstance builds a fresh one. It also resets
     * the static RECODE_STATE, which would otherwise carry into the next instance, deletes the
     * recording, cancels the timer and stops the recorder thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        show_record = false;
        playing = false;
        if (playMachine != null) {
            PlayMachine.instance = null;
            playMachine.speexdec = null;
            playMachine = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        RECODE_STATE = IDEL;
        FileUtil.deleteFile(file);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (recorderInstance != null) {
            recorderInstance.setRecording(false);
        }
    }


    /**
     * Every return to the page stops audio and discards any unsent recording, starting again from
     * IDEL.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //初始化为空闲状态
        stopPlay();
        resetStyle();
        RECODE_STATE = IDEL;
        FileUtil.deleteFile(file);
        // Only when the recorded-play bar was showing does the bar need to slide back to its
        // record position.
        if (record_show) {
            updateTucaoBottom();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * True while the bar shows the play icon and duration of a finished recording (RECODE_ED).
     */
    private boolean record_show;
    private PlayMachine playMachine;
    /**
     * Set by play() and cleared by stopPlay; together with play_type it decides whether a tap
     * stops the current source or starts a new one.
     */
    private boolean playing;

    /**
     * Stops audio and the current frame animation and drops the animation reference; icons are
     * left alone, so callers reset them themselves.
     */
    private void stopPlay() {
        playing = false;
        if (playMachine != null) {
            playMachine.stopPlayer();
        }
        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable = null;
        }
    }

    private int[] share_imgs = new int[]{R.drawable.share_qzone,
            R.drawable.share_weibo, R.drawable.share_wx,
            R.drawable.share_cycle, R.drawable.share_qq,
            R.drawable.share_msm};
    private boolean share_to_qq = false;

    /**
     * Reads the Content extra, which gives nid and later the logo and thumbnail URLs, plus the
     * list position. It hides the content until the detail arrives, and prepares the recording
     * file and the arrow animations.
     */
    @Override
    protected void process() {
        mApplication.addActivity(this);
        playMachine = PlayMachine.getInstance(context);
        Intent intent = getCurrentIntent();
        if (intent != null) {
            content = (Content) intent.getSerializableExtra("content");
            nid = content.getNid();
            position = intent.getIntExtra("position", 0);
        }
        // 分享
        finder.setDrawable(R.id.iv_set, R.drawable.btn_share);
        // setInvisible keeps these views in the layout, so they are measured and
        // updateBottomPlayer can read their sizes before they are shown.
        hide(finder.find(R.id.sv_list));
        ViewUtils.setInvisible(finder.find(R.id.rl_bottom), true);
        ViewUtils.setInvisible(finder.find(R.id.ll_tucao), true);
        ViewUtils.setInvisible(finder.find(R.id.rl_tucao_show_detail), true);

        file = new File(CacheUtils.getUserCache(context), "my.spx");
        // Rotates the fold arrow from 0 to -180 degrees about its centre in 200 ms; setFillAfter
        // keeps it flipped, and mRotateDownAnim turns it back.
        mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateUpAnim.setDuration(200);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(-180f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateDownAnim.setDuration(200);
        mRotateDownAnim.setFillAfter(true);
    }


    private RotateAnimation mRotateUpAnim;
    private RotateAnimation mRotateDownAnim;

    /**
     * ll_record is not wired here; updateTucaoBottom installs either its touch listener or its
     * click listener, depending on RECODE_STATE.
     */
    @Override
    protected void setListener() {
        playMachine.setOnPlayCompletionListener(this);
        playMachine.setOnDownLoadCompletionListener(this);
        playMachine.setOnPlayErrorListener(this);
        finder.find(R.id.iv_set).setOnClickListener(this);
        finder.find(R.id.iv_back).setOnClickListener(this);
        finder.find(R.id.tv_cancel_talk).setOnClickListener(this);
        finder.find(R.id.tv_concern_talk).setOnClickListener(this);
        finder.find(R.id.rl_cool_play).setOnClickListener(this);
        finder.find(R.id.rl_machine_play).setOnClickListener(this);
        finder.find(R.id.iv_play_machine_next).setOnClickListener(this);
        finder.find(R.id.iv_show_detail).setOnClickListener(this);
        finder.find(R.id.iv_show_detail).setOnClickListener(this);
        finder.find(R.id.rl_tucao_detail).setOnClickListener(this);
    }

    /**
     * Leaving the screen stops audio and resets icons so nothing keeps playing in the background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i("BasePageActivity", "onStop");
        stopPlay();
        resetStyle();
        playing = false;

    }

    /**
     * Fetches the detail for nid from /content.php; the Detail arrives in handle() with tag
     * DETAIL.
     */
    @Override
    protected void getData() {
        showMyDialog(R.string.waiting);
        MyRequest req = new MyRequest(targetUrl, "/content.php",
                generateParams());
        new BetterNetWorkTask(context).execute(this, DETAIL,
                new NetRequest(req, false, Detail.class));
    }


    /**
     * Created on the main thread, so the Timer thread and the player callbacks post here and all
     * view changes run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAY:// 开始播放

                    LogUtil.i("BasePageActivity", "PLAY--");

                    // Past the last talk: steps back to the last index and reports completion. For
                    // example, 4 talks and playindex 4 becomes 3.
                    if (playindex > talks.size() - 1) {
                        playindex = playindex - 1;
                        handler.sendEmptyMessage(PLAY_COMPLETE);
                    } else {
                        // talk is what updateBottomPlayer and play() both read, so it must be set
                        // before either of them.
                        talk = talks.get(playindex);
                        updateBottomPlayer();
                        play();
                    }
                    break;
                case PLAY_COMPLETE:// 全部播放完成
                    finder.setDrawable(R.id.iv_machine_play,
                            R.drawable.btn_m_play);
                    stopPlay();
                    ActivityUtil.show(DetailActivity.this, "所有吐槽都吐完了");
                    break;
                // The user's own recording finished playing: its state goes back to recorded and
                // its icons to idle.
                case RECORD_ED:// 录音播放完成
                    RECODE_STATE = RECODE_ED;
                    stopPlay();
                    LogUtil.i("BasePageActivity", "play----RECORD_ED---");
                    finder.setDrawable(R.id.iv_play, R.drawable.play);
                    finder.setDrawable(R.id.iv_record, R.drawable.btn_play);
                    break;
                case STOP_COOL:// 神吐槽播放完成
                    stopPlay();
                    finder.setDrawable(R.id.iv_cool_play,
                            R.drawable.detail_jing_play);
                    break;
                // Shows the seconds left as MAX_TIME minus recodeTime; with recodeTime 5 the label
                // reads MAX_TIME - 5.
                case RECODE_UPDATE:// 录音中
                    if (tv_record != null) {
                        tv_record.setText((MAX_TIME - recodeTime) + "“");//更新录音时间
                    }
                    break;
                // Timeout does the same cleanup as releasing the finger but skips the
                // minimum-length check, so the recording is always kept as RECODE_ED.
                case RECODE_OVERTIME:// 录音超时
                    RECODE_STATE = RECODE_ED;
                    LogUtil.i("BasePageActivity", "record..RECODE_OVERTIME");
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (recorderInstance != null) {
                        recorderInstance.setRecording(false);
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    updateTucaoBottom();
                    showTip("吐槽超时了", 1000);
                    break;
                case LOGIN:// 登录
                    // arg1 carries QQ_LOGIN or WEIBO_LOGIN, which selects the stored profile that
                    // login() sends.
                    login(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A playback error only stops; unlike a download error it does not move on to the next talk.
     */
    @Override
    public void onPlayError() {
        stopPlay();
    }

    /**
     * The file is now local, so play() is run again for the current play_type.
     */
    @Override
    public void onDownLoadComplete() {
        LogUtil.i("BasePageActivity", "onDownComplete--");
        // 下载完成播放
        play();
    }

    /**
     * In list mode a failed download skips to the next talk. With 3 talks, index 1 moves to 2 and
     * plays; at index 2 it reports that all are done.
     */
    @Override
    public void onDownLoadError() {
        if (play_type == MULTI_PLAY) {
            if (playindex < talks.size() - 1) {
                playindex++;
                handler.sendEmptyMessage(PLAY);
            } else {
                handler.sendEmptyMessage(PLAY_COMPLETE);
            }
        } else {
            stopPlay();
        }
    }

    /**
     * Turns the end of playback into a handler message chosen by the source that was playing, so
     * the UI updates happen in handleMessage.
     */
    @Override
    public void onPlayComplete() {
        LogUtil.i("BasePageActivity", "onPlayComplete--");
        if (play_type == MULTI_PLAY) {
            // With 5 talks, indexes 0 to 3 advance and post PLAY, while index 4 posts
            // PLAY_COMPLETE.
            if (playindex < talks.size() - 1) {
                playindex++;
                LogUtil.i("BasePageActivity", "onPlayComplete--" + playindex);
                handler.sendEmptyMessage(PLAY);
            } else {
                // 播放完成
                handler.sendEmptyMessage(PLAY_COMPLETE);
            }
        } else if (play_type == COOL_PLAY) {
            handler.sendEmptyMessage(STOP_COOL);
        } else if (play_type == RECORD_PLAY) {
            handler.sendEmptyMessage(RECORD_ED);
        }
    }

    /**
     * Login type recorded by generateParamsForLogin and saved as "logintype" when login.php
     * succeeds.
     */
    protected int loginType;

    private Content content;

    /**
     * Press on ll_record starts recording if the user is logged in, otherwise opens the login
     * choices; release ends the recording. Returning true consumes every event, so ll_record gets
     * no click while this listener is installed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.ll_record:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stopPlay();
                        //录制吐槽
                        if (System.currentTimeMillis() - clickTime > 2000) {
                            clickTime = System.currentTimeMillis();
                            //容错
                            if (RECODE_STATE == RECORD_ING) {
                                return true;
                            }
                            //已登录
                            if (sp.getValue("Logined", false)) {
                                show_record = true;
                                MobclickAgent.onEvent(context, "comment_add");
                                // showPlay and showPlayDetail are toggles, so each is called only
                                // when its panel is open, which closes it.
                                if (show) {
                                    showPlay();
                                }

                                if (detail_show) {
                                    showPlayDetail();
                                }
                                finder.setDrawable(R.id.iv_record,
                                        R.drawable.record_focus);
                                finder.setDrawable(R.id.iv_machine_play,
                                        R.drawable.btn_m_play);
                                finder.setDrawable(R.id.iv_cool_play,
                                        R.drawable.detail_jing_play);

                                // Set before the recorder starts, so ACTION_UP and the timeout
                                // handler see RECORD_ING.
                                RECODE_STATE = RECORD_ING;
                                LogUtil.i("BasePageActivity", "record..RECORD_ING");

                                View view = LayoutInflater.from(context)
                                        .inflate(R.layout.record_dialog, null);
                                tv_record = (TextView) view
                                        .findViewById(R.id.tv_record);
                                final ImageView dialog_img = (ImageView) view
                                        .findViewById(R.id.iv_record_img);
                                dialog = newCustomDialog(R.style.dialog, view, false);
                                dialog.show();
                                //开始录音
                                recorderInstance = new SpeexRecorder(file.getPath());
                                Thread th = new Thread(recorderInstance);
                                th.start();
                                recorderInstance.setRecording(true);

                                // Fires at once and then every 1000 ms: it posts a countdown
                                // update, adds one second, and posts RECODE_OVERTIME once
                                // recodeTime reaches MAX_TIME. It keeps firing until the handler
                                // or release cancels it.
                                timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        handler.sendEmptyMessage(RECODE_UPDATE);
                                        recodeTime++;
                                        if (recodeTime >= MAX_TIME) {
                                            handler.sendEmptyMessage(RECODE_OVERTIME);
                                        }
                                    }
                                }, 0, 1000);
                                // The dialog image in record_dialog carries a frame animation,
                                // which runs for as long as the recording does.
                                animationDrawable = (AnimationDrawable) dialog_img
                                        .getDrawable();
                                animationDrawable.start();
                                // The release hint shows on the first three presses: stored values
                                // 0, 1 and 2 pass and become 1, 2 and 3, and 3 stops it.
                                int detail_release = sp.getValue("detail_release", 0);
                                if (detail_release <= 2) {
                                    sp.setValue("detail_release", ++detail_release);
                                    showTip("松开结束录制", 1000);
                                }
                            } else {//登录操作
                                // Not logged in: audio is stopped and a dialog offers Sina Weibo,
                                // QQ or cancel.
                                stopPlay();
                                resetStyle();
                                View view = LayoutInflater.from(context)
                                        .inflate(R.layout.login_dialog, null);
                                dialog = newCustomDialog(R.style.dialog, view, false);
                                dialog.show();
                                view.findViewById(R.id.iv_login_sina)
                                        .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                MobclickAgent.onEvent(context, "comment_add_login_sina");
                                                Platform weibo = ShareSDK.getPlatform(context, "SinaWeibo");
                                                weibo.setPlatformActionListener(DetailActivity.this); // 设置事件回调
                                                // Authorization result goes to onComplete, which
                                                // stores the Weibo profile and then logs in through
                                                // login.php.
                                                weibo.showUser(null);
                                                if (dialog != null && dialog.isShowing()) {
                                                    dialog.dismiss();
                                                    dialog = null;
                                                }
                                            }
                                        });

                                view.findViewById(R.id.iv_login_qq).setOnClickListener(
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                MobclickAgent.onEvent(context, "comment_add_login_qq");
                                                // QQ login with the get_simple_userinfo scope;
                                                // BaseUiListener then fetches the profile, which
                                                // leads to handle() QQ_LOGIN.
                                                tencent.login(DetailActivity.this,
                                                        "get_simple_userinfo",
                                                        new BaseUiListener());
                                                if (dialog != null && dialog.isShowing()) {
                                                    dialog.dismiss();
                                                    dialog = null;
                                                }

                                            }
                                        });
                                view.findViewById(R.id.tv_cancel_login)
                                        .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                MobclickAgent.onEvent(context, "comment_add_cancel");
                                                if (dialog != null && dialog.isShowing()) {
                                                    dialog.dismiss();
                                                    dialog = null;
                                                }
                                            }
                                        });

                            }
                        }
                        break;
                    // Release ends the press; anything beyond clearing show_record only happens if
                    // a recording is actually running.
                    case MotionEvent.ACTION_UP:// 手指松开
                        LogUtil.i("BasePageActivity", "record..ACTION_UP");
                        show_record = false;
                        //正在录音状态
                        if (RECODE_STATE == RECORD_ING) {
                            LogUtil.i("BasePageActivity", "record..RECODE_ED");
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            // The animation is stopped but its reference kept; stopPlay clears it
                            // later.
                            if (animationDrawable != null) {
                                animationDrawable.stop();
                            }

                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            if (recorderInstance != null) {
                                recorderInstance.setRecording(false);
                            }
                            // Recordings of MIX_TIME seconds or less are thrown away. Released
                            // after two timer ticks, recodeTime is 2 and is compared against
                            // MIX_TIME.
                            if (recodeTime <= MIX_TIME) {
                                RECODE_STATE = IDEL;
                                showTip("录制时间太短了", 3000);
                                if (!show) {
                                    showPlay();
                                }
                                // IDEL here makes updateTucaoBottom reset the counter, delete the
                                // short file and restore press-to-record.
                                updateTucaoBottom();
                            } else {
                                RECODE_STATE = RECODE_ED;
                                updateTucaoBottom();
                            }
                        }
                        break;
                }
                break;
        }
        return true;
    }

    /**
     * Syncs the record bar with RECODE_STATE. Widths are read at call time, so they are 0 if the
     * views have not been laid out yet and the slide distance is then 0.
     */
    private void updateTucaoBottom() {
        show_record = false;

        twidth = finder.find(R.id.ll_cancel_concern).getWidth();
        record_width = finder.find(R.id.ll_record).getWidth();

        // Recorded: ll_record switches from press-to-record to click-to-play, the background
        // slides to 0 to reveal cancel/confirm, and the duration is shown.
        if (RECODE_STATE == RECODE_ED) {
            record_show = true;
            finder.find(R.id.ll_record).setOnTouchListener(null);
            finder.find(R.id.ll_record).setOnClickListener(this);
            obAnim(finder.find(R.id.rl_record_bg), "translationX", 0);
            finder.setDrawable(R.id.iv_record, R.drawable.btn_play);
            show(finder.find(R.id.iv_play)).show(
                    finder.find(R.id.tv_record_time));
            finder.setText(R.id.tv_record_time, recodeTime + "“");
        } else if (RECODE_STATE == IDEL) {
            record_show = false;
            recodeTime = 0;
            finder.find(R.id.ll_record).setOnTouchListener(this);
            finder.find(R.id.ll_record).setOnClickListener(null);
            finder.setDrawable(R.id.iv_record, R.drawable.btn_record);
            obAnim(finder.find(R.id.rl_record_bg), "translationX", -twidth);
            hide(finder.find(R.id.iv_play)).hide(
                    finder.find(R.id.tv_record_time));
            FileUtil.deleteFile(file);
        }
        // In any state, including RECORD_ING, the bottom bar is made visible.
        show(finder.find(R.id.rl_bottom));
    }

    /**
     * Single callback for every BetterNetWorkTask started here; the tag tells which request
     * answered, and a null object is ignored in every case.
     */
    @Override
    public void handle(int tag, Object object) {
        dismissMyDialog();
        switch (tag) {
            case QQ_LOGIN:// QQ登录
                LogUtil.i("BasePageActivity", "QQ_LOGIN");
                // Stores the QQ avatar and nickname, then goes through the handler so login()
                // sends them to login.php with type QQ_LOGIN.
                if (object != null) {
                    LogUtil.i("BasePageActivity", "qq_login_success");
                    QQInfo qqInfo = (QQInfo) object;
                    sp.setValue("qq_profile", qqInfo.getFigureurl_2());
                    sp.setValue("qq_name", qqInfo.getNickname());
                    Message msg = new Message();
                    msg.arg1 = QQ_LOGIN;
                    msg.what = LOGIN;
                    handler.sendMessage(msg);
                }

                break;
            case LOGIN:// 登录
                if (object != null) {
                    LoginInfo info = (LoginInfo) object;
                    // Status 0 means success: the login flag, type and server uid are saved; uid
                    // is what sendTalk later sends.
                    if (info.getStatus() == 0) {//登录成功；
                        LogUtil.i("BasePageActivity", "login_success");
                        sp.setValue("Logined", true);
                        sp.setValue("logintype", loginType);
                        sp.setValue("uid", info.getUid());
                        // A QQ zone share that needed login is resumed here.
                        if (share_to_qq) {
                            onClickStory();
                        } else {
                            ActivityUtil.show(this, "登录成功");
                        }
                    } else {
                        // Any non-zero status wipes all stored QQ and Weibo credentials and the
                        // login flag.
                        RemoveAllLoginInfo();
                        ActivityUtil.show(this, "登录失败,请稍后重试");
                    }
                }
                break;
            case DETAIL:// 详情数据
                if (object != null) {
                    detail = (Detail) object;
                    if (detail.getStatus() == 0) {
                        talks = detail.getList();
                        // With an empty list, talk keeps its old value and updateBottomPlayer
                        // hides the player.
                        if (talks.size() > 0) {
                            // After a refetch the existing playindex is kept, so it points into
                            // the new list.
                            talk = talks.get(playindex);
                            play_type = MULTI_PLAY;
                            finder.setDrawable(R.id.iv_machine_play, R.drawable.btn_m_play);
                        }
                        updateNews();
                        RECODE_STATE = IDEL;
                        updateTucaoBottom();
                        updateBottomPlayer();
                        // First-use hint shown three times, counted the same way as
                        // "detail_release".
                        if (!send_talk) {
                            //第一次刷新...
                            int detail_first = sp.getValue("detail_first", 0);
                            if (detail_first <= 2) {
                                sp.setValue("detail_first", ++detail_first);
                                showTip("按住我吐槽吧", 3000);
                            }
                        } else {
                            send_talk = false;
                            //发送了吐槽就显示
                            if (!show) {
                                showPlay();
                            }
                        }
                    } else {
                        if (detail.getMsg() != null) {
                            ActivityUtil.show(DetailActivity.this,
                                    detail.getMsg());
                        }
                    }
                }
                break;
            case TUCAO:// 发送吐槽
                if (object != null) {
                    BaseVo vo = (BaseVo) object;
                    // Success returns the bar to IDEL, which deletes the sent file, then refetches
                    // the detail with send_talk set so the new talk appears.
                    if (vo.getStatus() == 0) {
                        ActivityUtil.show(this, "成功吐槽");
                        RECODE_STATE = IDEL;
                        updateTucaoBottom();
                        send_talk = true;
                        MyRequest req = new MyRequest(targetUrl, "/content.php",
                                generateParams());
                        new BetterNetWorkTask(context).execute(this,
                                DETAIL,
                                new NetRequest(req, false, Detail.class));
                    } else {
                        ActivityUtil.show(this, "吐槽失败，请重试");
                        // On failure the recording file is deleted.
                        FileUtil.deleteFile(file);
                    }

                }
                break;

            default:
                break;
        }
    }

    /**
     * QQ data is cleared only when an openid is stored, and Weibo data only when its account is
     * valid; the login flag, type and uid are reset in every case.
     */
    private void RemoveAllLoginInfo() {
        if (sp.getValue("openid", null) != null) {
            sp.remove("token");
            sp.remove("openid");
            sp.remove("qq_name");
            sp.remove("qq_profile");
            tencent.logout(getApplicationContext());
        }
        Platform weibo = ShareSDK.getPlatform(context, "SinaWeibo");
        weibo.setPlatformActionListener(this); // 设置事件回调
        if (weibo.isValid()) {
            sp.remove("weibo_id");
            sp.remove("weibo_name");
            sp.remove("weibo_profile");
            weibo.removeAccount();
        }
        sp.setValue("Logined", false);
        sp.setValue("logintype", -1);
        sp.setValue("uid", null);
    }

    /**
     * Fills the bottom player from talk and playindex. It expects talk to be set whenever talks is
     * non-empty, and does nothing before the Detail arrives.
     */
    private void updateBottomPlayer() {
        if (detail != null) {
            if (talks == null || talks.size() == 0) {
                hide(finder.find(R.id.ll_tucao));
            } else {
                show(finder.find(R.id.ll_tucao));
                // Heights are read here so that showPlay and showPlayDetail know how far to slide.
                tucao_height = finder.find(R.id.rl_tucao_detail).getHeight();
                tucao_show_height = finder.find(R.id.rl_tucao_show_detail).getHeight();

                finder.setText(R.id.tv_first, "1条");
                finder.setText(R.id.tv_last, talks.size() + "条");
                // The label counts from 1: playindex 0 with 5 talks reads 1/5.
                finder.setText(R.id.tv_tucao_tip, "正在播放" + (playindex + 1) + "/"
                        + talks.size() + "条吐槽");
                MyApplication.getInstance().getLoader()
                        .displayImageForSize(talk.getFaceurl(),
                                finder.imageView(R.id.iv_machine_portrait),
                                ImageUtils.getOptions(R.drawable.portrait_loading),
                                new SimpleImageLoadingListener(),
                                (int) record_width + 10, 0, 0, 0, 0, 0, 9, false);
                if (talk.getNickname() == null) {
                    finder.setText(R.id.tv_machine_username, "手机用户");
                } else {
                    finder.setText(R.id.tv_machine_username, talk.getNickname());
                }
                finder.setText(R.id.tv_machine_floor, talk.getFloor() + "楼");
                finder.setText(R.id.tv_machine_time, ":" + talk.getSaytime() + "秒");
                finder.setText(R.id.tv_ago_time, talk.getAgotime());
                SeekBar mSeekBar = finder.find(R.id.talk_seekBar);
                // With a single talk the bar is fixed at 0 of 1 with no listener, so dragging
                // changes nothing.
                if (talks.size() == 1) {
                    mSeekBar.setProgress(0);
                    mSeekBar.setMax(1);
                    mSeekBar.setOnSeekBarChangeListener(null);
                    mSeekBar.setClickable(false);
                } else {
                    // The progress equals the talk index, with a range of 0 to size-1 (0 to 4 for
                    // 5 talks).
                    mSeekBar.setProgress(playindex);
                    mSeekBar.setMax(talks.size() - 1);
                    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            MobclickAgent.onEvent(context, "comment_manual");
                            // Dropping the thumb selects that talk, and PLAY loads and plays it in
                            // list mode.
                            playindex = seekBar.getProgress();
                            LogUtil.i("BasePageActivity", "onStopTrackingTouch--");
                            LogUtil.i("BasePageActivity", "progress--" + playindex);
                            play_type = MULTI_PLAY;
                            handler.sendEmptyMessage(PLAY);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            LogUtil.i("BasePageActivity", "onStartTrackingTouch--");
                            // Playback stops while the user drags.
                            stopPlay();
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar,
                                                      int progress, boolean fromUser) {
                            // The label follows the thumb during the drag, before any talk is
                            // played.
                            finder.setText(R.id.tv_tucao_tip, "正在播放" + (progress + 1)
                                    + "/" + talks.size() + "条吐槽");
                        }
                    });
                }
            }
        }
    }

    /**
     * Toggles the expanded panel. Folding fades it to 0 and slides it down by its height;
     * unfolding fades it in and slides it to 0. The arrow's old animation is cleared before the
     * matching rotation starts.
     */
    private void showPlayDetail() {
        if (detail_show) {
            MobclickAgent.onEvent(context, "comment_add_fold");
            detail_show = false;
            ViewPropertyAnimator.animate(finder.find(R.id.rl_tucao_show_detail)).alpha(0);
            obAnim(finder.find(R.id.rl_tucao_show_detail), "translationY",
                    tucao_show_height);
            finder.imageView(R.id.iv_show_detail).clearAnimation();
            finder.imageView(R.id.iv_show_detail)
                    .startAnimation(mRotateDownAnim);
        } else {
            MobclickAgent.onEvent(context, "comment_add_unfold");
            detail_show = true;
            ViewPropertyAnimator.animate(finder.find(R.id.rl_tucao_show_detail)).alpha(1);
            obAnim(finder.find(R.id.rl_tucao_show_detail), "translationY", 0);
            finder.imageView(R.id.iv_show_detail).clearAnimation();
            finder.imageView(R.id.iv_show_detail).startAnimation(mRotateUpAnim);
        }
    }

    /**
     * Toggles the talk panel the same way: hiding fades it out and slides it down by tucao_height,
     * showing slides it back to 0.
     */
    private void showPlay() {
        if (show) {
            show = false;
            ViewPropertyAnimator.animate(finder.find(R.id.rl_tucao_detail)).alpha(0);
            obAnim(finder.find(R.id.rl_tucao_detail), "translationY",
                    tucao_height);
        } else {
            show = true;
            ViewPropertyAnimator.animate(finder.find(R.id.rl_tucao_detail)).alpha(1);
            obAnim(finder.find(R.id.rl_tucao_detail), "translationY", 0);
        }
    }

    /**
     * Fills the news area from detail and content: banner, title, talk count, time, text, inline
     * images, and the featured talk block.
     */
    private void updateNews() {
        if (detail != null) {
            show(finder.find(R.id.sv_list));
            MyApplication
                    .getInstance()
                    .getLoader()
                    .displayImageForSize(content.getLogo(),
                            finder.imageView(R.id.iv_banner), null,
                            new SimpleImageLoadingListener(), 0, 0, 0, 0, 0, 0,
                            1, false);
            finder.setText(R.id.tv_detail_title, detail.getTitle());
            // The count is shown in red, followed by a grey label, rendered through Html.fromHtml.
            String htmlString = "<font color=\"#d90000\">"
                    + detail.getCountnum()
                    + "</font><font color=\"#b4b4b4\">个吐槽</font>";
            finder.setText(R.id.tv_detail_talknum, Html.fromHtml(htmlString));
            finder.setText(R.id.tv_detail_time, detail.getAgotime());
            finder.setText(R.id.tv_detail_content, detail.getContent());
            List<NewsImg> imgs = detail.getImgarr();
            LinearLayout ll_detail_img = (LinearLayout) finder
                    .find(R.id.ll_detail_img);
            // A null image list hides the container; an empty list shows it with no children.
            if (imgs == null) {
                hide(ll_detail_img);
            } else {
                show(ll_detail_img);
                // Old image views are removed first so a refetch after upload does not add
                // duplicates.
                ll_detail_img.removeAllViews();
                for (int i = 0; i < imgs.size(); i++) {
                    ImageView imgImageView = new ImageView(context);
                    ll_detail_img.addView(imgImageView);
                    MyApplication
                            .getInstance()
                            .getLoader()
                            .displayImageForSize(
                                    imgs.get(i).getImgurl(),
                                    imgImageView,
                                    ImageUtils.getOptions(R.drawable.loading),
                                    new SimpleImageLoadingListener(),
                                    5, 5, 5,
                                    5,
                                    imgs.get(i)
                                            .getImgwidth(),
                                    imgs.get(i)
                                            .getImgheight(), 1.2f, true);
                }
            }

            // 神吐槽
            if (detail.getCoolfaceurl() == null) {
                hide(finder.find(R.id.rl_cool_talk));
            } else {
                show(finder.find(R.id.rl_cool_talk));
                MyApplication
                        .getInstance()
                        .getLoader()
                        .displayImageForSize(
                                detail.getCoolfaceurl(),
                                finder.imageView(R.id.iv_cool_portrait),
                                ImageUtils.getOptions(R.drawable.portrait_loading),
                                new SimpleImageLoadingListener(), 0, 0, 0, 0,
                                0, 0, 7, true);
                finder.setText(R.id.tv_cool_username, detail.getCoolnickname());
                finder.setText(R.id.tv_cool_time,
                        detail.getCoolsaytime() + "“");
                finder.setText(R.id.tv_cool_floor, detail.getCoolfloor() + "楼");
                finder.setText(R.id.tv_cool_agotime, detail.getCoolagotime());
                int coolsortkv = detail.getCoolsortkv();
                finder.setText(R.id.tv_cool_ding, coolsortkv + "");
                // A negative score shows the "cai" icon and any other score shows "ding", next to
                // the raw number.
                if (coolsortkv < 0) {
                    finder.setDrawable(R.id.iv_cool_ding, R.drawable.cai);
                } else {
                    finder.setDrawable(R.id.iv_cool_ding, R.drawable.ding);
                }
            }

        }
    }

    /**
     * Shows text in tv_detail_tip and hides it again after time milliseconds through a main-thread
     * Handler.
     */
    private void showTip(String text, int time) {
        ViewUtils.setGone(finder.find(R.id.tv_detail_tip), false);
        show(finder.find(R.id.tv_detail_tip));
        finder.setText(R.id.tv_detail_tip, text);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hide(finder.find(R.id.tv_detail_tip));
            }
        }, time);
    }

    /**
     * Animates the named float property from its current value to the given values over 500 ms.
     */
    private void obAnim(Object target, String translation, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target,
                translation, values);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Plays the source chosen by play_type; nothing happens once playMachine has been released by
     * end() or onDestroy.
     */
    private void play() {
        if (playMachine != null) {
            playing = true;
            if (play_type == MULTI_PLAY) {
                // 播放多选说说
                hide(finder.find(R.id.pb_machine_loading)).show(
                        finder.find(R.id.iv_machine_play));
                updatePlayStatus();
                // generateFile gives the local file for the URL. If it already exists the pause
                // icon shows at once; otherwise the spinner shows until download and playback
                // begin.
                File file = playMachine.generateFile(talk.getTucaourl());
                if (file.exists()) {
                    finder.setDrawable(R.id.iv_machine_play,
                            R.drawable.btn_m_pause);
                } else {
                    show(finder.find(R.id.pb_machine_loading)).hide(
                            finder.find(R.id.iv_machine_play));
                }
                playMachine.downloadAndPlay(file, talk.getTucaourl(), false);

            } else if (play_type == RECORD_PLAY) {
                updatePlayStatus();
                MobclickAgent.onEvent(context, "comment_add_listen");
                // The user's recording is played from the local file with no URL; the speaker
                // animation runs until stopPlay.
                finder.setDrawable(R.id.iv_play, R.drawable.animation_voice);
                animationDrawable = (AnimationDrawable) finder.imageView(
                        R.id.iv_play).getDrawable();
                animationDrawable.start();
                playMachine.downloadAndPlay(file, null, true);
            } else if (play_type == COOL_PLAY) {
                hide(finder.find(R.id.pb_loading)).show(
                        finder.find(R.id.iv_cool_play));
                updatePlayStatus();
                // Same check as list mode, but for the featured talk: a cached file starts the
                // animated icon straight away, otherwise the spinner shows.
                File file = playMachine.generateFile(detail.getCooltucaourl());
                if (file.exists()) {
                    finder.setDrawable(R.id.iv_cool_play,
                            R.drawable.animation_voice_detail_jing);
                    animationDrawable = (AnimationDrawable) finder.imageView(
                            R.id.iv_cool_play).getDrawable();
                    animationDrawable.start();
                } else {
                    show(finder.find(R.id.pb_loading)).hide(
                            finder.find(R.id.iv_cool_play));
                }
                playMachine.downloadAndPlay(file, detail.getCooltucaourl(),
                        false);
            }
        }
    }

    /**
     * Resets the icons of the two sources that are not playing, so only one button ever looks
     * active.
     */
    private void updatePlayStatus() {
        switch (play_type) {
            case MULTI_PLAY:
                finder.setDrawable(R.id.iv_cool_play, R.drawable.detail_jing_play);
                if (record_show) {
                    finder.setDrawable(R.id.iv_play, R.drawable.play);
                    finder.setDrawable(R.id.iv_record, R.drawable.btn_play);
                }
                break;
            case COOL_PLAY:
                //停
                finder.setDrawable(R.id.iv_machine_play, R.drawable.btn_m_play);
                if (record_show) {
                    finder.setDrawable(R.id.iv_play, R.drawable.play);
                    finder.setDrawable(R.id.iv_record, R.drawable.btn_play);
                }
                break;
            case RECORD_PLAY:
                finder.setDrawable(R.id.iv_machine_play, R.drawable.btn_m_play);
                finder.setDrawable(R.id.iv_cool_play,
                        R.drawable.detail_jing_play);
                break;

            default:
                break;
        }
    }

    /**
     * Sends the stored profile of the given login type to /login.php; the reply arrives at
     * handle() with tag LOGIN.
     */
    private void login(int login_id) {
        showMyDialog(R.string.login);
        MyRequest req = new MyRequest("http://api.example", "/login.php",
                generateParamsForLogin(login_id));
        new BetterNetWorkTask(context).execute(this, LOGIN,
                new NetRequest(req, false, LoginInfo.class));

    }

    /**
     * Builds the login.php payload from the stored profile. The openid is prefixed by platform, so
     * a stored QQ openid of "abc" is sent as "qq.abc". Any other type sends null fields. The type
     * is kept in loginType.
     */
    public String generateParamsForLogin(int type) {
        String openid = null;
        String faceurl = null, nickname = null;
        loginType = type;
        if (type == QQ_LOGIN) {// QQ登录
            openid = sp.getValue("openid", null);
            openid = "qq." + openid;
            faceurl = sp.getValue("qq_profile", null);
            nickname = sp.getValue("qq_name", null);
        } else if (type == WEIBO_LOGIN) {// 新浪微博登录
            openid = sp.getValue("weibo_id", null);
            openid = "sina." + openid;
            faceurl = sp.getValue("weibo_profile", null);
            nickname = sp.getValue("weibo_name", null);
        }
        JSONObject json = new JSONObject();
        json.put("app_key", "android");
        json.put("openid", openid);
        json.put("faceurl", faceurl);
        json.put("nickname", nickname);
        json.put("gender", "1");
        return json.toString();
    }


    private OnekeyShare oks;

    /**
     * Handles the result of QQ login or story posting. When no openid is stored yet, it saves the
     * token and openid and fetches the QQ profile, which goes to handle() as QQ_LOGIN.
     */
    class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(org.json.JSONObject response) {
            if (sp.getValue("openid", null) == null) {
                sp.setValue("token", tencent.getAccessToken());
                sp.setValue("openid", tencent.getOpenId());
                MyRequest req = new MyRequest("https://graph.qq.com/user/",
                        "get_simple_userinfo", generateQQParams());
                new BetterNetWorkTask(context).execute(DetailActivity.this,
                        QQ_LOGIN, req);
            }
        }

        @Override
        public void onError(UiError e) {
            // Errors are only logged; the login dialog has already been dismissed.
            LogUtil.i("QQ", "onError----code:" + e.errorCode
                    + ", msg:" + e.errorMessage + ", detail:"
                    + e.errorDetail);
        }

        @Override
        public void onCancel() {
        }

    }

    /**
     * Query parameters for the QQ get_simple_userinfo call; a TreeMap keeps the keys in sorted
     * order.
     */
    public Map<String, String> generateQQParams() {
        TreeMap<String, String> params = new TreeMap<String, String>();

        params.put("access_token", sp.getValue("token", null));
        params.put("oauth_consumer_key", "YOUR_QQ_APP_ID");
        params.put("openid", sp.getValue("openid", null));
        params.put("format", "json");
        return params;
    }

    /**
     * Posts a QQ zone story when the Tencent session is valid. Otherwise it logs in first and
     * leaves share_to_qq set, so a successful login comes back here.
     */
    private void onClickStory() {
        if (tencent.isSessionValid() && tencent.getOpenId() != null) {
            share_to_qq = false;

            Bundle params = new Bundle();
            params.putString("title", "骂骂");//分享的标题
            params.putString("description", "我正在使用骂骂吐槽，你也来呀！");//分享的消息摘要
            params.putString("pics", content.getThumbimgurl());//分享的图片URL
            // The summary is the news title, so detail must already be loaded.
            String text = detail.getTitle();
            params.putString("summary", text);    //分享的消息摘要
            tencent.story(this, params, new BaseUiListener());
        } else {
            tencent.login(this, "get_simple_userinfo", new BaseUiListener());
        }
    }

    /**
     * With show true, the share editor opens for the chosen platform; with show false, the
     * collected share data goes straight to that one platform. silent is passed to OnekeyShare
     * as-is.
     */
    private void showShare(boolean silent, String platform, boolean show) {
        oks = new OnekeyShare();

        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.icon, getResources().getString(R.string.app_name));
        // title标题
        oks.setTitle("#骂骂#" + detail.getTitle());


        // titleUrl是标题的网络链接
        oks.setTitleUrl(detail.getShareurl());
        // text是分享文本
        oks.setText("#骂骂#" + detail.getTitle() + detail.getShareurl());

        // imagePath是图片的本地路径
        oks.setImagePath("file://mnt/sdcard/pic.jpg");
        //网络图片的url
        oks.setImageUrl(content.getThumbimgurl());

        oks.setUrl("http://sharesdk.cn");
        // comment是我对这条分享的评论
        oks.setComment(getResources().getString(R.string.share));
        // site是分享此内容的网站名称
        oks.setSite(getResources().getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://sharesdk.cn");

        // venueName是分享社区名称
        oks.setVenueName("Southeast in China");
        // venueDescription是分享社区描述
        oks.setVenueDescription("This is a beautiful place!");

        oks.setAppName("骂骂");
        //静默分享
        oks.setSilent(silent);
        //设置要分享到哪个平台上
        oks.setPlatform(platform);
        // 每个平台分享的内容不一样的时候，单独进行设置
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        // 启动分享
        if (show) {
            oks.show(context);
        } else {
            Platform plat = ShareSDK.getPlatform(context, platform);
            HashMap<Platform, HashMap<String, Object>> share_map = new HashMap<Platform, HashMap<String, Object>>();
            share_map.put(plat, oks.getData());
            oks.setActivity(this);
            oks.share(share_map);
        }
    }

    /**
     * Builds a web-page share for WeChat Moments or WeChat chat from the title, share URL and
     * thumbnail; results go to the PlatformActionListener methods of this activity.
     */
    private void shareToWechat(Platform plat) {
        String platName = plat.getName();
        if (platName.equals("WechatMoments")) {
            WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
            sp.title = "#骂骂#" + detail.getTitle();
            sp.text = detail.getTitle();
            sp.shareType = 1;
            sp.shareType = 4;
            sp.url = detail.getShareurl();
            sp.imageUrl = content.getThumbimgurl();
            // 设置分享事件回调
            plat.setPlatformActionListener(this);
            // 执行分享
            plat.share(sp);
        } else if (platName.equals("Wechat")) {
            Wechat.ShareParams sp = new Wechat.ShareParams();
            sp.title = "我正在使用骂骂吐槽，你也来呀！";
            sp.text = detail.getTitle();
            sp.shareType = 1;
            sp.shareType = 4;
            sp.url = detail.getShareurl();
            sp.imageUrl = content.getThumbimgurl();
            // 设置分享事件回调
            plat.setPlatformActionListener(this);
            // 执行分享
            plat.share(sp);
        }

    }

    /**
     * Back goes through end() so a result is returned and the player is released.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK) {
            end();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Returns the position and current talk count only once the Detail has loaded, then releases
     * the PlayMachine singleton before finishing.
     */
    private void end() {
        stopPlay();
        Intent data = new Intent();
        if (detail != null) {
            data.putExtra("position", position);
            data.putExtra("tucaonum", detail.getCountnum());
            setResult(RESULT_OK, data);
        }
        if (playMachine != null) {
            PlayMachine.instance = null;
            playMachine.speexdec = null;
            playMachine = null;
        }
        finish(true);
    }

    @Override
    public void onCancel(Platform platform, int action) {
    }

    /**
     * For Sina Weibo the data holds the user profile, which is saved. Then it shares if already
     * logged in, or logs in through login.php with WEIBO_LOGIN.
     */
    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> data) {
        LogUtil.i("BasePageActivity", "share---onComplete");
        if (platform.getName() == "SinaWeibo") {
            JSONObject json_str = new JSONObject(data);
            LogUtil.i("BasePageActivity", "userInfo--" + json_str.toString());
            String profile_image_url = json_str.getString("profile_image_url");
            String id = json_str.getString("id");
            String name = json_str.getString("name");
            sp.setValue("weibo_profile", profile_image_url);
            sp.setValue("weibo_id", id);
            sp.setValue("weibo_name", name);
            if (sp.getValue("Logined", false)) {//登录了
                showShare(true, "SinaWeibo", true);
            } else {
                Message msg = new Message();
                msg.arg1 = WEIBO_LOGIN;
                msg.what = LOGIN;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
    }

    /**
     * Countdown label inside the current record dialog, replaced on each press.
     */
    private TextView tv_record;

    /**
     * Recording tick timer; non-null only while a recording runs.
     */
    private Timer timer;

    private SpeexRecorder recorderInstance;

    /**
     * The frame animation now running, if any; stopPlay stops it and sets it to null.
     */
    private AnimationDrawable animationDrawable;

    /**
     * Screen off is treated like leaving the page: audio stops and icons are reset.
     */
    @Override
    public void onScreenOff() {
        stopPlay();
        resetStyle();
        playing = false;
    }

    @Override
    public void onScreenOn() {
        super.onScreenOn();
    }

    /**
     * Request body for /content.php, holding only the app key and nid.
     */
    private String generateParams() {
        JSONObject json = new JSONObject();
        json.put("app_key", "android");
        json.put("nid", nid);
        return json.toJSONString();
    }
}
