/*
 * Connects SettingsActivity to its layout. Five checkboxes are stored on the target and each gets
 * a checked-change listener. Four text views are only stored, and four clickable rows get a click
 * listener without becoming target fields. Every view that receives a listener is also kept here
 * so unbind can detach it. unbind nulls the target's fields, removes the listeners, drops the
 * views and clears target, and it throws if run a second time.
 */
package com.dradanex.views.other;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradanex.R;

public class SettingsActivity_ViewBinding<T extends SettingsActivity>
        implements Unbinder {
    private View hwDecoderView;
    private View playLastPosView;
    private View autoSearchSubtitleView;
    private View autoTranslateSubtitleView;
    private View filterHiddenView;
    /**
     * These four row views exist only here; the activity never holds them, and they are kept just
     * so unbind can remove their click listeners.
     */
    private View downloadLimitView;
    private View uploadLimitView;
    private View taskNumView;
    private View savePathView;
    /**
     * Null once unbind has run, which is the check unbind uses.
     */
    protected T target;

    /**
     * Looks each view up in source by id; ButterKnife's Utils throws, naming the quoted field or
     * method, when an id is absent from the layout.
     */
    public SettingsActivity_ViewBinding(T target, View source) {
        this.target = target;
        View hwDecoder = Utils.findRequiredView(source, R.id.cb_hw_decoder, "field \'cbHwDecoder\' and method \'onHwDecoderChanged\'");
        target.cbHwDecoder = (CheckBox)Utils.castView(hwDecoder, R.id.cb_hw_decoder, "field \'cbHwDecoder\'", CheckBox.class);
        this.hwDecoderView = hwDecoder;
        ((CompoundButton)this.hwDecoderView).setOnCheckedChangeListener(new HwDecoderListener(this, target));
        View playLastPos = Utils.findRequiredView(source, R.id.cb_play_last_pos, "field \'cbPlayLastPos\' and method \'onPlayLastPosChanged\'");
        target.cbPlayLastPos = (CheckBox)Utils.castView(playLastPos, R.id.cb_play_last_pos, "field \'cbPlayLastPos\'", CheckBox.class);
        this.playLastPosView = playLastPos;
        ((CompoundButton)this.playLastPosView).setOnCheckedChangeListener(new PlayLastPosListener(this, target));
        View autoSearchSubtitle = Utils.findRequiredView(source, R.id.cb_auto_search_subtitle, "field \'cbAutoSearchSubtitle\' and method \'onAutoSearchSubtitleChanged\'");
        target.cbAutoSearchSubtitle = (CheckBox)Utils.castView(autoSearchSubtitle, R.id.cb_auto_search_subtitle, "field \'cbAutoSearchSubtitle\'", CheckBox.class);
        this.autoSearchSubtitleView = autoSearchSubtitle;
        ((CompoundButton)this.autoSearchSubtitleView).setOnCheckedChangeListener(new AutoSearchSubtitleListener(this, target));
        View autoTranslateSubtitle = Utils.findRequiredView(source, R.id.cb_auto_translate_subtitle, "field \'cbAutoTranslateSubtitle\' and method \'onAutoTranslateSubtitleChanged\'");
        target.cbAutoTranslateSubtitle = (CheckBox)Utils.castView(autoTranslateSubtitle, R.id.cb_auto_translate_subtitle, "field \'cbAutoTranslateSubtitle\'", CheckBox.class);
        this.autoTranslateSubtitleView = autoTranslateSubtitle;
        ((CompoundButton)this.autoTranslateSubtitleView).setOnCheckedChangeListener(new AutoTranslateSubtitleListener(this, target));
        View filterHidden = Utils.findRequiredView(source, R.id.cb_filter_hidden, "field \'cbFilteHiddenFiles\' and method \'onFilterHiddenChanged\'");
        target.cbFilteHiddenFiles = (CheckBox)Utils.castView(filterHidden, R.id.cb_filter_hidden, "field \'cbFilteHiddenFiles\'", CheckBox.class);
        this.filterHiddenView = filterHidden;
        ((CompoundButton)this.filterHiddenView).setOnCheckedChangeListener(new FilterHiddenListener(this, target));
        // Text views are found by type and stored on the target directly, with no listener and no
        // copy here, since nothing needs detaching from them.
        target.tvDownloadLimit = (TextView)Utils.findRequiredViewAsType(source, R.id.tv_download_limit, "field \'tvDownloadLimit\'", TextView.class);
        target.tvUploadLimit = (TextView)Utils.findRequiredViewAsType(source, R.id.tv_upload_limit, "field \'tvUploadLimit\'", TextView.class);
        target.tvSavePath = (TextView)Utils.findRequiredViewAsType(source, R.id.tv_save_path, "field \'tvSavePath\'", TextView.class);
        target.tvTaskNum = (TextView)Utils.findRequiredViewAsType(source, R.id.tv_task_num, "field \'tvTaskNum\'", TextView.class);
        // The click goes on the row id download_limit, while the value is shown in
        // tv_download_limit; the two ids are separate views.
        this.downloadLimitView = Utils.findRequiredView(source, R.id.download_limit, "method \'onDownloadLimitClicked\'");
        this.downloadLimitView.setOnClickListener(new DownloadLimitClickAction(this, target));
        this.uploadLimitView = Utils.findRequiredView(source, R.id.upload_limit, "method \'onUploadLimitClicked\'");
        this.uploadLimitView.setOnClickListener(new UploadLimitClickAction(this, target));
        this.taskNumView = Utils.findRequiredView(source, R.id.task_num, "method \'onTaskNumClicked\'");
        this.taskNumView.setOnClickListener(new TaskNumClickAction(this, target));
        this.savePathView = Utils.findRequiredView(source, R.id.save_path, "method \'onSavePathClicked\'");
        // The save-path row uses SavePathClickListener, which ignores a quick repeat tap before
        // calling onSavePathClicked.
        this.savePathView.setOnClickListener(new SavePathClickListener(this, target));
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws here instead of reaching the views that are already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.cbHwDecoder = null;
        target.cbPlayLastPos = null;
        target.cbAutoSearchSubtitle = null;
        target.cbAutoTranslateSubtitle = null;
        target.cbFilteHiddenFiles = null;
        target.tvDownloadLimit = null;
        target.tvUploadLimit = null;
        target.tvSavePath = null;
        target.tvTaskNum = null;
        ((CompoundButton) hwDecoderView).setOnCheckedChangeListener(null);
        hwDecoderView = null;
        ((CompoundButton) playLastPosView).setOnCheckedChangeListener(null);
        playLastPosView = null;
        ((CompoundButton) autoSearchSubtitleView).setOnCheckedChangeListener(null);
        autoSearchSubtitleView = null;
        ((CompoundButton) autoTranslateSubtitleView).setOnCheckedChangeListener(null);
        autoTranslateSubtitleView = null;
        ((CompoundButton) filterHiddenView).setOnCheckedChangeListener(null);
        filterHiddenView = null;
        // Row click listeners need no cast, since setOnClickListener belongs to View.
        downloadLimitView.setOnClickListener(null);
        downloadLimitView = null;
        uploadLimitView.setOnClickListener(null);
        uploadLimitView = null;
        taskNumView.setOnClickListener(null);
        taskNumView = null;
        savePathView.setOnClickListener(null);
        savePathView = null;
        // Cleared last, so the guard trips only after every step has run.
        this.target = null;
    }
}
