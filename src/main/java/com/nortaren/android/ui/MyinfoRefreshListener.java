/*
 * Callback that reloads MyinfoActivity's data by calling fetchData whenever done() fires.
 */
package com.nortaren.android.ui;

class MyinfoRefreshListener implements MyinfoActivity.Callback {
    final MyinfoActivity activity;

    MyinfoRefreshListener(MyinfoActivity myinfoActivity) {
        this.activity = myinfoActivity;
    }

    @Override
    public void done() {
        this.activity.fetchData();
    }
}
