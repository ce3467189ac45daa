package com.norratro.sns;

/**
 * Re-enables the footer button area after a delay, not at once, to hold off repeated touches.
 */
class SNSView$10$1
    implements Runnable
{

    final SNSView$10 owner;

    SNSView$10$1(SNSView$10 listener)
    {
        super();
        owner = listener;
    }

    @Override
    public void run()
    {
        // footer button areaを500ms後に再び有効にする
        owner.owner.mUIHandler.postDelayed(new SNSView$10$1$1(this), 500L);
    }
}
