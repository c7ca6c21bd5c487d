/*
 * Checks the experience curve of Common.getEXP at fixed levels. It also sends every message class
 * registered by Common.registerMessages from a Kryonet client to a server on a free local port.
 * Each message is built by reflection with every public instance field set, then compared field by
 * field on arrival.
 */
package com.allelix.opencards.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.esotericsoftware.kryo.Registration;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;

public class CommonTest {

	@Test
	public void experienceFollowsTheCurve() {
		assertEquals(1500, Common.getEXP(0));
		// Expected at 50: 0.5 to the power 1.6 in float, times a million, cut to int, plus 1500,
		// with the same casts so the rounding matches.
		assertEquals((int) ((float) Math.pow(0.5f, 1.6f) * 1000000) + 1500, Common.getEXP(50));
		assertEquals(1001500, Common.getEXP(100));
		assertTrue(Common.getEXP(150) > Common.getEXP(100));
		assertEquals(1500, Common.getEXP(-5));
	}

	/** Every registered message class goes from a client to a server and arrives whole. */
	@Test
	public void everyMessageCrossesBetweenPeers() throws Exception {
		int port;
		// Port 0 lets the system choose a free port; the socket closes before the server binds it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		final LinkedBlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
		Server server = new Server();
		Common.registerMessages(server.getKryo());
		server.addListener(new Listener() {
			@Override
			public void received(Connection c, Object o) {
				// Only classes in a messages package are queued; anything else the connection
				// delivers stays out.
				if (o.getClass().getName().contains(".messages.")) received.add(o);
			}
		});
		server.bind(port);
		server.start();
		Client client = new Client();
		Common.registerMessages(client.getKryo());
		client.start();
		try {
			client.connect(5000, "localhost", port);
			int count = 0;
			// Ids are walked in order; free ids and types outside the messages packages, such as
			// those Kryo registers itself, are skipped.
			for (int id = 0; id < client.getKryo().getNextRegistrationId(); id++) {
				Registration r = client.getKryo().getRegistration(id);
				if (r == null || !r.getType().getName().contains(".messages.")) continue;
				Object sent = filled(r.getType(), id);
				client.sendTCP(sent);
				// One message is in flight at a time, so each arrival pairs with the send before
				// it.
				Object got = received.poll(5, TimeUnit.SECONDS);
				assertNotNull(r.getType().getSimpleName() + " did not arrive", got);
				assertEquals(sent.getClass(), got.getClass());
				for (Field f : fields(got.getClass())) {
					Object a = f.get(sent), b = f.get(got);
					// Arrays go element by element, as equals on arrays compares identity.
					if (a.getClass().isArray()) {
						assertEquals(Array.getLength(a), Array.getLength(b));
						for (int i = 0; i < Array.getLength(a); i++) assertEquals(Array.get(a, i), Array.get(b, i));
					} else {
						assertEquals(r.getType().getSimpleName() + "." + f.getName(), a, b);
					}
				}
				count++;
			}
			assertEquals(34, count);
		} finally {
			client.stop();
			server.stop();
		}
	}

	private static Field[] fields(Class<?> type) {
		java.util.List<Field> list = new java.util.ArrayList<Field>();
		for (Field f : type.getFields()) {
			if (!Modifier.isStatic(f.getModifiers())) list.add(f);
		}
		return list.toArray(new Field[0]);
	}

	/** An instance whose every field holds a value that differs from its default. */
	private static Object filled(Class<?> type, int seed) throws Exception {
		Object o = type.newInstance();
		for (Field f : fields(type)) {
			f.set(o, value(f.getType(), seed++));
		}
		return o;
	}

	private static Object value(Class<?> t, int seed) {
		if (t == int.class) return seed + 1;
		if (t == short.class) return (short) (seed + 1);
		// The shift by 33 puts the value past the int range: seed 3 gives 3 << 33 = 25769803776.
		if (t == long.class) return (long) seed << 33;
		if (t == float.class) return seed + 0.5f;
		if (t == boolean.class) return true;
		if (t == String.class) return "s" + seed;
		// Other types are taken as arrays of two, filled with seed and seed + 1, nested arrays
		// included.
		Object array = Array.newInstance(t.getComponentType(), 2);
		for (int i = 0; i < 2; i++) Array.set(array, i, value(t.getComponentType(), seed + i));
		return array;
	}
}
