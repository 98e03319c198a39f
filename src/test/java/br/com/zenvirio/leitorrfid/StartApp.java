package br.com.zenvirio.leitorrfid;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import updateserver.UpdateServer;

/** The start command (see README): serves stubs/ as the update server, launches main and prints the splash and the final screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		HttpsServer server = UpdateServer.start(new File("stubs"));
		try {
			AndroidHost host = AndroidHost.launchFor(2000);
			print("Splash", host);
			host.settle();
			print("Final screen", host);
		} finally {
			server.stop(0);
		}
	}

	private static void print(String title, AndroidHost host) {
		System.out.println("==== " + title + ": " + (host.front() == null ? "none" : host.front().getClass().getSimpleName()) + " ====");
		if (host.front() != null)
			for (String text : host.texts())
				System.out.println(text);
	}
}
