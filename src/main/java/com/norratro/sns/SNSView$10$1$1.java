package com.norratro.sns;

class SNSView$10$1$1
    implements Runnable
{

    final SNSView$10$1 owner;

    SNSView$10$1$1(SNSView$10$1 runnable)
    {
        super();
        owner = runnable;
    }

    @Override
    public void run()
    {
        // Runs on the UI thread through mUIHandler, so the view can be enabled here.
        owner.owner.owner.mFooterButtonArea.setEnabled(true);
    }
}
