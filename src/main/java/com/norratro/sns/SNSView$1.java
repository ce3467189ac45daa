package com.norratro.sns;

import android.view.View;

/**
 * Keeps focus on the ticket title when it is tapped.
 */
class SNSView$1
    implements View.OnClickListener
{

    final SNSView owner;

    SNSView$1(SNSView snsview)
    {
        super();
        owner = snsview;
    }

    @Override
    public void onClick(View view)
    {
        owner.mTicketTitle.requestFocus();
    }
}
