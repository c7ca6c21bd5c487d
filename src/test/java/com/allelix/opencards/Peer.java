/*
 * Acts as a second player for the tests: a Kryonet client that connects over TCP, logs in as a
 * guest and keeps every received message in a list. Kryonet's listener thread appends while test
 * threads search, so both lock the list, and await consumes the first match so each message
 * answers one await only.
 */
package com.allelix.opencards;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import com.allelix.opencards.net.Common;
import com.allelix.opencards.net.messages.LoginMessage;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;

/** A second player: a plain Kryonet client that speaks the game's protocol. */
public class Peer {
	public final Client client = new Client();
	public final List<Object> received = new ArrayList<Object>();
	public String name;

	public Peer() throws Exception {
		// The game's message classes are registered before connecting, so both ends serialise the
		// same classes.
		Common.registerMessages(client.getKryo());
		client.addListener(new Listener() {
			@Override
			public void received(Connection c, Object o) {
				synchronized (received) {
					received.add(o);
				}
			}
		});
		client.start();
		// The host comes from the opencards.server property, localhost by default; connect waits
		// up to 5000 ms and throws if no connection is made.
		client.connect(5000, System.getProperty("opencards.server", "localhost"), Common.DEFAULT_PORT_TCP);
	}

	public static Peer guest() throws Exception {
		Peer p = new Peer();
		LoginMessage lm = new LoginMessage();
		lm.version = Common.version;
		lm.guest = true;
		p.client.sendTCP(lm);
		// The server's LoginMessage reply carries the guest name it assigned.
		p.name = p.await(LoginMessage.class, null).username;
		return p;
	}

	public void send(Object o) {
		client.sendTCP(o);
	}

	/** Takes the first received message of this type that matches, waiting up to ten seconds. */
	@SuppressWarnings("unchecked")
	public <T> T await(Class<T> type, Harness.Match<T> match) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			synchronized (received) {
				for (Object o : received) {
					if (type.isInstance(o) && (match == null || match.test((T) o))) {
						// Removing inside the for-each is only possible because the method returns
						// at once afterwards.
						received.remove(o);
						return (T) o;
					}
				}
			}
			Thread.sleep(20);
		}
		// fail throws AssertionError, so the return is never reached.
		fail(name + " received no " + type.getSimpleName());
		return null;
	}

	public void close() {
		client.close();
	}
}
