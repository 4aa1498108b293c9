/*
 * A playback panel that wraps one MediaPlayer in a title row, a play/pause icon, a seek bar and
 * two time labels. It also provides a builder that places the same panel inside an AlertDialog.
 * Nothing plays until a setDataSource overload succeeds, and each overload first disposes the
 * previous player before building and wiring a new one. Time is kept in whole seconds: the bar's
 * max and progress, getSeek and getDuration divide the player's milliseconds by 1000, and seekTo
 * multiplies back. While audio plays, a runnable reposted every second keeps the bar and label in
 * step; pause, stop and completion remove it.
 */
package com.lorritra.library.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorritra.library.R;

public class AudioView extends LinearLayout {

    /**
     * Kept so that MediaPlayer.create can be called with it when a raw resource or a Uri is loaded
     * later.
     */
    private Context context;
    private SeekBar seekBar1;
    private TextView tvAllTime;
    private TextView tvCurrentTime;
    private TextView tvTitle;
    private ImageView vPlay;
    private View llTitle;
    /**
     * Null until a load succeeds, and null again after dispose or a failed load. Each public
     * method that uses it checks for null first.
     */
    private MediaPlayer mediaPlayer;
    private boolean hourVisible = true;     // 小时是否显示
    private boolean minuteVisible = true;   // 分钟是否显示
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that builds the view,
     * and timer ticks update the UI on that thread.
     */
    private Handler handler = new Handler();

    /**
     * One timer tick. It copies the player position into the bar and label, then reposts itself
     * one second later, so it keeps going until handler.removeCallbacks is called with it.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            seekBar1.setProgress(getSeek());
            refreshSeekTime();
            handler.postDelayed(this, 1000);
        }
    };


    public AudioView(Context context) {
        super(context);
        initView(context);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressLint("NewApi")
    public AudioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Shared by all three constructors. It inflates view_audio into this layout, finds the child
     * views and installs the listeners, which read mediaPlayer only when they fire and so keep
     * working across later setDataSource calls.
     */
    @SuppressLint("NewApi")
    protected void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_audio, this);
        tvCurrentTime = (TextView)findViewById(R.id.tvCurrentTime);
        tvAllTime = (TextView)findViewById(R.id.tvAllTime);
        seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
        vPlay = (ImageView) findViewById(R.id.vPlay);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        llTitle = findViewById(R.id.llTitle);

        vPlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before any source loads, or after a failed load, a tap does nothing.
                if (mediaPlayer == null) return;
                if (isPlaying()){
                    pause();
                } else {
                    play();
                }
            }
        });

        // Touching the bar pauses playback, and releasing it seeks to the bar's value and calls
        // play, so a drag ends in playback even if the audio was paused before.
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekTo(seekBar1.getProgress());
                play();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                pause();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user drags write the label here, showing the bar's value before the player
                // has moved, since the seek happens on release; the timer and seekTo refresh the
                // label themselves.
                if(fromUser) {
                    tvCurrentTime.setText(toTimeString(progress));
                }
            }
        });
    }
    /*设置标题*/
    public void setTitle(String title) {
        tvTitle.setText(title);
    }
    public String getTitle() {
        return tvTitle.getText().toString();
    }
    /*设置资源，R.raw*/
    public boolean setDataSource(int resId) {
        // Releasing the old player first means the view holds at most one MediaPlayer at a time.
        dispose();
        mediaPlayer = MediaPlayer.create(context, resId);
        refreshPlayButton();
        if (mediaPlayer != null)
            initMediaPlayer();
        return mediaPlayer != null;
    }
    /*设置资源，文件地址*/
    public boolean setDataSource(String path) {
        dispose();
        boolean result = false;
        // prepare is synchronous, so this call blocks until the file is ready. Any failure in
        // setting or preparing releases the half-built player and leaves mediaPlayer null, and the
        // finally block refreshes the button either way.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            initMediaPlayer();
            result = true;
        } catch(Exception e) {
            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = null;
        } finally {
            refreshPlayButton();
        }
        return result;
    }
    /*设置资源，uri*/
    public boolean setDataSource(Uri uri) {
        // Like the other two loaders, this one refreshes the play button after loading.
        dispose();
        // Same contract as the resource overload: null from create means the Uri could not be
        // opened or prepared.
        mediaPlayer = MediaPlayer.create(context, uri);
        refreshPlayButton();
        if (mediaPlayer != null)
            initMediaPlayer();
        return mediaPlayer != null;
    }
    /*初始化*/
    private void initMediaPlayer() {
        /*重置状态*/
        seekBar1.setProgress(0);
        /*设置分拖条以秒为单位*/
        seekBar1.setMax(getDuration());
        // Called only with a non-null, prepared player. A track of 185,500 ms sets the bar's max
        // to 185, and with hours shown the total label reads 00:03:05.
        refreshSeekTime();
        refreshDurationTime();
        /*播放完成监听*/
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The timer is cancelled and the bar is pinned at its max, since the last tick may
                // have fallen up to a second before the end. The player is no longer playing, so
                // the button reverts to the play icon.
                handler.removeCallbacks(timerRunnable);
                seekBar1.setProgress(getDuration());
                refreshSeekTime();
                refreshPlayButton();
            }
        });
    }
    /*播放*/
    public void play() {
        // Does nothing with no player or while already playing, so repeated calls never post a
        // second tick.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            refreshPlayButton();

            // The bar and label are synced at once, and the first tick follows one second later.
            seekBar1.setProgress(getSeek());
            refreshSeekTime();
            handler.postDelayed(timerRunnable, 1000);
        }
    }
    /*暂停*/
    public void pause() {
        // The timer is removed even when there is no player, so no tick runs after a pause.
        handler.removeCallbacks(timerRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            refreshPlayButton();
        }
    }
    /*停止*/
    public void stop() {
        // Pauses and rewinds rather than calling MediaPlayer.stop, so the player stays prepared
        // and play can restart it from zero.
        handler.removeCallbacks(timerRunnable);
        seekBar1.setProgress(0);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
            mediaPlayer.seekTo(0);
            refreshPlayButton();
        }
    }
    /*释放*/
    public void dispose() {
        // stop runs first so the timer is removed and the bar reset before release. Afterwards
        // getSeek and getDuration return 0 and isPlaying is false until another setDataSource.
        stop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    /*跳转到指定时间*/
    public void seekTo(int second) {
        // Takes seconds, the bar's unit, so seekTo(75) moves the bar to 75 and the player to
        // 75,000 ms. With no player only the bar moves, and the label reads zero because
        // refreshSeekTime asks the player.
        seekBar1.setProgress(second);
        if (mediaPlayer != null)
            mediaPlayer.seekTo(second * 1000);
        refreshSeekTime();
    }
    /*获取当前时间，秒为单位*/
    public int getSeek() {
        if (mediaPlayer == null) return 0;
        int time = mediaPlayer.getCurrentPosition();
        // A negative position counts as 0. Integer division drops the fraction, so 1,999 ms reads
        // as 1 second.
        if (time < 0) return 0;
        return time / 1000;
    }
    /*获取总时间，秒为单位*/
    public int getDuration() {
        if (mediaPlayer == null) return 0;
        int duration = mediaPlayer.getDuration();
        // A negative duration from the player is reported as 0, which also makes the bar's max 0.
        if (duration < 0) return 0;
        return duration / 1000;
    }
    /*刷新播放按钮状态*/
    private void refreshPlayButton() {
        // Three icons cover three states: no player; playing; and loaded but paused, rewound or
        // finished.
        if (mediaPlayer == null) {
            vPlay.setImageResource(R.drawable.ic_play_disabled);
        } else if (mediaPlayer.isPlaying()) {
            vPlay.setImageResource(R.drawable.ic_pause_selector);
        } else {
            vPlay.setImageResource(R.drawable.ic_play_selector);
        }
    }
    /*刷新时间*/
    private void refreshSeekTime() {
        String time = toTimeString(getSeek());
        tvCurrentTime.setText(time);
    }
    /*刷新时间*/
    private void refreshDurationTime() {
        String time = toTimeString(getDuration());
        tvAllTime.setText(time);
    }
    /*转换时间类型*/
    private String toTimeString(int second) {
        // Hours never wrap, and minutes wrap at 60 only when hours are shown. For 3725 seconds the
        // result is 01:02:05 with both shown, 62:05 with hours hidden, 01:05 with minutes hidden,
        // and 05 with both hidden.
        int hour = second / 3600;
        int minute = hourVisible ? second / 60 % 60 : second / 60;
        second %= 60;
        StringBuffer premier = new StringBuffer();
        if (hourVisible) {
            premier.append(String.format("%02d", hour));
            premier.append(":");
        }
        if (minuteVisible) {
            premier.append(String.format("%02d", minute));
            premier.append(":");
        }
        premier.append(String.format("%02d", second));
        return premier.toString();
    }
    /*是否正在播放*/
    public boolean isPlaying() {
        return mediaPlayer == null ? false : mediaPlayer.isPlaying();
    }
    /*小时是否显示*/
    public boolean isHourVisible() {
        return hourVisible;
    }
    /*设置小时是否显示*/
    public void setHourVisible(boolean hourVisible) {
        this.hourVisible = hourVisible;
        // Both labels are redrawn at once so the new format appears without waiting for the next
        // tick.
        refreshSeekTime();
        refreshDurationTime();
    }
    /*分钟是否显示*/
    public boolean isMinuteVisible() {
        return minuteVisible;
    }
    /*设置分钟是否显示*/
    public void setMinuteVisible(boolean minuteVisible) {
        this.minuteVisible = minuteVisible;
        refreshSeekTime();
        refreshDurationTime();
    }
    public boolean isTitleVisible() {
        // Any state but VISIBLE, including INVISIBLE set elsewhere, counts as hidden.
        return llTitle.getVisibility() == VISIBLE;
    }
    public void setTitleVisible(boolean visible) {
        llTitle.setVisibility(visible ? VISIBLE : GONE);
    }
    /*得到MediaPlayer实例*/
    public MediaPlayer getMediaPlayer() {
        // Returns the live instance, or null when none is loaded. Calls made on it directly skip
        // the button, bar and timer updates this view performs.
        return mediaPlayer;
    }
    /*显示Dialog*/
    public static AlertDialog showDialog(Context ctx, String title, String path, boolean autoPlay) {
        // Loads the file, applies the title and flag, adds one cancel button and shows the dialog.
        // The AlertDialog is returned so the caller can dismiss it.
        return new DialogBuilder(ctx)
                .setDataSource(path)
                .setTitle(title)
                .setAutoPlay(autoPlay)
                .setCancelButton("关闭")
                .show();
    }
    /*Dialog构造器*/
    public static class DialogBuilder {
        private AlertDialog.Builder builder;
        private AudioView audioView;
        private boolean autoPlay;
        /**
         * The panel is the dialog's whole view. A cancel, by back key or by the cancel button,
         * disposes the player so the audio stops with the dialog.
         */
        public DialogBuilder(Context ctx) {
            audioView = new AudioView(ctx);
            audioView.setPadding(10,5,10,5);
            builder = new AlertDialog.Builder(ctx)
                    .setView(audioView)
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            audioView.dispose();
                        }
                    });
        }
        public AlertDialog show() {
            // The dialog is created and shown first, and only then does playback start if autoPlay
            // is set; autoPlay defaults to false.
            AlertDialog ad = builder.show();
            if (autoPlay) audioView.play();
            return ad;
        }
        public DialogBuilder setCancelButton(String text) {
            builder.setNegativeButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // dispose runs here and again in the cancel listener that dialog.cancel
                    // triggers. The second call finds no player and only resets the bar.
                    audioView.dispose();
                    dialog.cancel();
                }
            });
            return this;
        }
        public DialogBuilder setTitle(String title) {
            audioView.setTitle(title);
            return this;
        }
        public DialogBuilder setDataSource(String path) {
            // The load result is not passed back; getAudioView().getMediaPlayer() is null if
            // loading failed.
            audioView.setDataSource(path);
            return this;
        }
        public DialogBuilder setDataSource(int resId) {
            audioView.setDataSource(resId);
            return this;
        }
        public DialogBuilder setDataSource(Uri uri) {
            audioView.setDataSource(uri);
            return this;
        }
        public DialogBuilder setHourVisible(boolean visible) {
            audioView.setHourVisible(visible);
            return this;
        }
        public DialogBuilder setMinuteVisible(boolean visible) {
            audioView.setMinuteVisible(visible);
            return this;
        }
        public DialogBuilder setTitleVisible(boolean visible) {
            audioView.setTitleVisible(visible);
            return this;
        }
        /*对话框显示时自动播放*/
        public DialogBuilder setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }
        public boolean isAutoPlay() {
            return autoPlay;
        }
        public AudioView getAudioView() {
            return audioView;
        }
    }
}
