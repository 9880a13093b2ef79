package com.dradanex.views;

import com.dradanex.views.add.BeginAddTaskActivity;

/**
 * The add-link screen started from the add menu, the dradanex:// link, the search tab's downloads
 * and saved links, and task files: BeginAddTaskActivity, which takes the link from an ACTION_VIEW
 * intent's data and the request headers from "extra.headers".
 */
public class AddUrlActivity extends BeginAddTaskActivity {
}
