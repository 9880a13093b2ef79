/*
 * Connects TabPersonal's views and click handlers to a layout. The constructor finds each required
 * view in source, sets the five view fields on the target, keeps its own reference to all eight
 * clickable views, and gives each one a debounced click action that calls the matching handler.
 * unbind reverses this by clearing the target's fields, removing every listener and dropping the
 * references. Each click action holds the binding and the target until its listener is removed.
 */
package com.dradanex.views.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradanex.R;

public class TabPersonal_ViewBinding<T extends TabPersonal> implements Unbinder {
  protected T target;

  /**
   * These references are kept apart from the target's fields so unbind can remove listeners even
   * from views with no target field, such as feedback and exit.
   */
  private View viewCrashLog;

  private View viewAddTest;

  private View viewGroupConfig;

  private View viewFeedback;

  private View viewShareApp;

  private View viewRate;

  private View viewSettings;

  private View viewExit;

  public TabPersonal_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups throw, naming the description string, when an id is missing from
    // the layout, so the layout must contain all eight clickable ids plus the avatar and nickname
    // views.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    view = Utils.findRequiredView(source, R.id.crash_log, "field 'vCrashLog' and method 'onCrashLogClicked'");
    target.vCrashLog = view;
    viewCrashLog = view;
    view.setOnClickListener(new CrashLogClickAction(this, target));
    view = Utils.findRequiredView(source, R.id.add_test, "field 'vAddTest' and method 'onTestClicked'");
    target.vAddTest = view;
    viewAddTest = view;
    view.setOnClickListener(new TestClickAction(this, target));
    view = Utils.findRequiredView(source, R.id.group_config, "field 'vGroupConfig' and method 'onGroupConfigClicked'");
    target.vGroupConfig = view;
    viewGroupConfig = view;
    view.setOnClickListener(new GroupConfigClickAction(this, target));
    view = Utils.findRequiredView(source, R.id.feedback, "method 'onFeedbackClicked'");
    viewFeedback = view;
    view.setOnClickListener(new FeedbackClickAction(this, target));
    view = Utils.findRequiredView(source, R.id.share_app, "method 'onShareAppClicked'");
    viewShareApp = view;
    view.setOnClickListener(new ShareAppClickAction(this, target));
    view = Utils.findRequiredView(source, R.id.rate, "method 'onRateClicked'");
    viewRate = view;
    view.setOnClickListener(new RateClickAction(this, target));
    view = Utils.findRequiredView(source, R.id.settings, "method 'onSettingsClicked'");
    viewSettings = view;
    view.setOnClickListener(new SettingsClickAction(this, target));
    view = Utils.findRequiredView(source, R.id.exit, "method 'onExitClicked'");
    viewExit = view;
    view.setOnClickListener(new ExitClickAction(this, target));
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.ivAvatar = null;
    target.tvNickname = null;
    target.vCrashLog = null;
    target.vAddTest = null;
    target.vGroupConfig = null;
    viewCrashLog.setOnClickListener(null);
    viewCrashLog = null;
    viewAddTest.setOnClickListener(null);
    viewAddTest = null;
    viewGroupConfig.setOnClickListener(null);
    viewGroupConfig = null;
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
    viewShareApp.setOnClickListener(null);
    viewShareApp = null;
    viewRate.setOnClickListener(null);
    viewRate = null;
    viewSettings.setOnClickListener(null);
    viewSettings = null;
    viewExit.setOnClickListener(null);
    viewExit = null;
    // target is cleared last, so a second unbind call hits the IllegalStateException at the top.
    this.target = null;
  }
}
