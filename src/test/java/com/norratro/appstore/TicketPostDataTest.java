/*
 * Checks the POST body that the store classes build for adding a ticket. The body is built from
 * cookies written with CookieWriter, or from the query of a VIEW link. TicketLoaderStore and
 * GoogleStore are expected to produce the same format.
 */
package com.norratro.appstore;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.norratro.ticket.support.TicketHelper;
import com.norratro.utils.service.CookieWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TicketPostDataTest {
	private final String dir = TicketHelper.getRuntimeAppsDir() + "/data";

	@Test
	public void valuesSharedByTheRuntimeAreReadBackSessionFirst() {
		// written as VIVIDRuntimeJsObj.ticket_updateUserInfo writes them
		CookieWriter cookie = new CookieWriter("/");
		cookie.setCookie("email", "a@b.example", "COOKIE_KEY_00000");
		// With only the email cookie written, the body holds just that one pair.
		assertEquals("email=a@b.example", new TicketLoaderStore().getTicketAddPostData(new Intent(), dir));

		cookie.setCookie("member_code", "m42", "COOKIE_KEY_00000");
		assertEquals("email=a@b.example&member_code=m42", new GoogleStore().getTicketAddPostData(new Intent(), dir));

		// Once the lsik cookie is written under the writer's own secret, the body becomes
		// sessionId alone, and the email and member_code pairs drop out.
		cookie.setCookie("lsik", "s1", cookie.getSecret());
		assertEquals("sessionId=s1", new TicketLoaderStore().getTicketAddPostData(new Intent(), dir));
	}

	@Test
	public void aViewLinkRenamesOnlyTheIdAndPasswordParameters() {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("ggee-ticket-gg://launch/1/?id=a&p=b&zip=123"));
		// id is renamed to email and p to password; any other parameter, like zip, passes through
		// unchanged. The data directory differs from the one the cookie test reads.
		assertEquals("email=a&password=b&zip=123", new GoogleStore().getTicketAddPostData(view, dir + "/none"));
	}
}
