/*
 * STAND-IN GAME SERVER. The real game server is not part of this code and can't be had; this plain
 * stand-in lets the client's code run against it. It keeps accounts, players, rooms and each
 * room's deck in memory only, knows no rules of any card game, and answers each message the way
 * the client's handlers (TitleScreen.connect, LobbyNetworkListener, GameNetworkListener) read it.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import com.allelix.opencards.net.Common;
import com.allelix.opencards.net.messages.Ack;
import com.allelix.opencards.net.messages.AddItemMessage;
import com.allelix.opencards.net.messages.AddRoomMessage;
import com.allelix.opencards.net.messages.CreateRoomMessage;
import com.allelix.opencards.net.messages.DragMessage;
import com.allelix.opencards.net.messages.DrawCardMessage;
import com.allelix.opencards.net.messages.ErrorMessage;
import com.allelix.opencards.net.messages.GetAllRoomsMessage;
import com.allelix.opencards.net.messages.GetRoomPlayersMessage;
import com.allelix.opencards.net.messages.GroupDragMessage;
import com.allelix.opencards.net.messages.GroupFlingMessage;
import com.allelix.opencards.net.messages.GroupFlipMessage;
import com.allelix.opencards.net.messages.GroupSelectionMessage;
import com.allelix.opencards.net.messages.InitMessage;
import com.allelix.opencards.net.messages.JoinMessage;
import com.allelix.opencards.net.messages.LoginMessage;
import com.allelix.opencards.net.messages.ModifyHandMessage;
import com.allelix.opencards.net.messages.OrganizeDeckMessage;
import com.allelix.opencards.net.messages.OrganizeMessage;
import com.allelix.opencards.net.messages.PlayerCountMessage;
import com.allelix.opencards.net.messages.RemoveItemMessage;
import com.allelix.opencards.net.messages.RequestMessage;
import com.allelix.opencards.net.messages.ReturnToPackMessage;
import com.allelix.opencards.net.messages.ScatterMessage;
import com.allelix.opencards.net.messages.SelectionMessage;
import com.allelix.opencards.net.messages.ShoutTextMessage;
import com.allelix.opencards.net.messages.StartMessage;
import com.allelix.opencards.net.messages.TakeCardMessage;
import com.allelix.opencards.net.messages.TextMessage;
import com.allelix.opencards.net.messages.UpdateRoomMessage;
import com.allelix.opencards.net.messages.ViewRoomMessage;
import com.allelix.opencards.net.messages.WhisperTextMessage;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;

public class GameServer extends Listener {
	private static class Player {
		int id;
		String name;
		Room room;
	}

	private static class Room {
		int number;
		String name, password;
		Player master;
		List<Player> players = new ArrayList<Player>();
		boolean started;
		/** Card values, the top card first. */
		List<Short> deck = new ArrayList<Short>();
		/** Entity id to the id of the player who holds it. */
		Map<Integer, Integer> owners = new HashMap<Integer, Integer>();
		/** Entity id to the value of each card out of the deck. */
		Map<Integer, Short> cards = new HashMap<Integer, Short>();
	}

	private final Server server = new Server();
	private final Random random = new Random();
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<Integer, Player> players = new TreeMap<Integer, Player>();
	private final Map<Integer, Room> rooms = new TreeMap<Integer, Room>();
	private int nextRoom = 1, nextEntity = 1, guests = 0;

	public static void main(String[] args) throws IOException {
		new GameServer().start();
		System.out.println("Stand-in game server listening on port " + Common.DEFAULT_PORT_TCP);
	}

	public void start() throws IOException {
		Common.registerMessages(server.getKryo());
		server.addListener(this);
		server.bind(Common.DEFAULT_PORT_TCP);
		server.start();
	}

	public void stop() {
		server.stop();
	}

	@Override
	public synchronized void disconnected(Connection c) {
		Player p = players.remove(c.getID());
		if (p != null) {
			if (p.room != null) leave(p, false);
			sendPlayerCount();
		}
	}

	@Override
	public synchronized void received(Connection c, Object o) {
		Player p = players.get(c.getID());
		if (o instanceof LoginMessage) {
			login(c, (LoginMessage) o);
		} else if (p == null) {
			return;
		} else if (o instanceof TextMessage) {
			TextMessage tm = (TextMessage) o;
			tm.senderId = p.id;
			tm.senderName = p.name;
			if (tm.target == 0) {
				sendTo(p.room == null ? lobby() : p.room.players, tm, -1);
			} else if (tm.target >= 2 && tm.target <= 9 && p.room != null) {
				sendTo(p.room.players, tm, -1);
				Ack ack = new Ack();
				ack.status = 0;
				server.sendToTCP(p.id, ack);
			}
		} else if (o instanceof ShoutTextMessage) {
			ShoutTextMessage sm = (ShoutTextMessage) o;
			sm.senderId = p.id;
			sm.senderName = p.name;
			sm.roomNumber = (short) (p.room == null ? 0 : p.room.number);
			sendTo(players.values(), sm, -1);
		} else if (o instanceof WhisperTextMessage) {
			WhisperTextMessage wm = (WhisperTextMessage) o;
			Player receiver = byName(wm.receiverName);
			if (receiver == null) {
				error(p.id, 10, "There is no player named " + wm.receiverName + "..");
				return;
			}
			wm.senderId = p.id;
			wm.senderName = p.name;
			server.sendToTCP(receiver.id, wm);
			if (receiver != p) server.sendToTCP(p.id, wm);
		} else if (p.room == null) {
			lobbyMessage(p, o);
		} else {
			roomMessage(p, p.room, o);
		}
	}

	private void login(Connection c, LoginMessage lm) {
		if (players.containsKey(c.getID())) return;
		if (!Common.version.equals(lm.version)) {
			error(c.getID(), 0, "Your game is out of date..");
			return;
		}
		if (lm.guest) {
			do {
				lm.username = "Guest" + (++guests);
			} while (accounts.containsKey(lm.username) || byName(lm.username) != null);
		} else if (lm.newUser) {
			if (lm.username == null || lm.password == null || accounts.containsKey(lm.username) || byName(lm.username) != null) {
				error(c.getID(), 0, "That username is already taken..");
				return;
			}
			accounts.put(lm.username, lm.password);
		} else if (lm.username == null || lm.password == null || !lm.password.equals(accounts.get(lm.username))) {
			error(c.getID(), 0, "Wrong username or password..");
			return;
		}
		Player p = new Player();
		p.id = c.getID();
		p.name = lm.username;
		players.put(p.id, p);
		LoginMessage answer = new LoginMessage();
		answer.username = p.name;
		answer.numPlayers = (short) players.size();
		c.sendTCP(answer);
		sendPlayerCount();
	}

	private void lobbyMessage(Player p, Object o) {
		if (o instanceof GetAllRoomsMessage) {
			GetAllRoomsMessage garm = new GetAllRoomsMessage();
			int n = rooms.size(), i = 0;
			garm.roomNumbers = new int[n];
			garm.roomNames = new String[n];
			garm.hasPasswords = new boolean[n];
			garm.roomAmounts = new int[n];
			for (Room r : rooms.values()) {
				garm.roomNumbers[i] = r.number;
				garm.roomNames[i] = r.name;
				garm.hasPasswords[i] = hasPassword(r);
				garm.roomAmounts[i++] = r.players.size();
			}
			server.sendToTCP(p.id, garm);
		} else if (o instanceof CreateRoomMessage) {
			CreateRoomMessage crm = (CreateRoomMessage) o;
			for (Room r : rooms.values()) {
				if (r.name.equals(crm.roomName)) {
					error(p.id, 1, "A room named " + crm.roomName + " already exists..");
					return;
				}
			}
			Room r = new Room();
			r.number = nextRoom++;
			r.name = crm.roomName;
			r.password = crm.roomPassword;
			r.master = p;
			r.players.add(p);
			p.room = r;
			rooms.put(r.number, r);
			request(p.id, 1, r.number);
			AddRoomMessage arm = new AddRoomMessage();
			arm.roomNumber = r.number;
			arm.roomName = r.name;
			arm.hasPassword = hasPassword(r);
			sendTo(lobby(), arm, -1);
		} else if (o instanceof ViewRoomMessage) {
			ViewRoomMessage vrm = (ViewRoomMessage) o;
			Room r = rooms.get(vrm.roomNumber);
			if (r == null) return;
			vrm.roomName = r.name;
			vrm.roomMaster = r.master.name;
			vrm.players = names(r);
			server.sendToTCP(p.id, vrm);
		} else if (o instanceof JoinMessage) {
			JoinMessage jm = (JoinMessage) o;
			Room r = rooms.get(jm.roomNumber);
			if (r == null) {
				error(p.id, 2, "That room no longer exists..");
			} else if (hasPassword(r) && !r.password.equals(jm.roomPassword)) {
				error(p.id, 2, "Wrong room password..");
			} else if (r.players.size() >= 4) {
				error(p.id, 2, "The room is full..");
			} else if (r.started) {
				error(p.id, 2, "The game in that room has already started..");
			} else {
				r.players.add(p);
				p.room = r;
				request(p.id, 2, r.number);
				TextMessage tm = new TextMessage();
				tm.target = 1;
				tm.text = p.name + " joined the room";
				sendTo(r.players, tm, p.id);
				sendRoomUpdate(r, null);
			}
		}
	}

	private void roomMessage(Player p, Room r, Object o) {
		if (o instanceof RequestMessage) {
			RequestMessage rm = (RequestMessage) o;
			if (rm.type == 1) {
				leave(p, true);
			} else if (rm.type == 2 && r.master == p) {
				clearTable(r);
				UpdateRoomMessage urm = roomUpdate(r);
				urm.roomReset = true;
				sendTo(r.players, urm, -1);
			}
		} else if (o instanceof GetRoomPlayersMessage) {
			GetRoomPlayersMessage grpm = (GetRoomPlayersMessage) o;
			grpm.roomNumber = r.number;
			grpm.roomMasterId = r.master.id;
			grpm.roomMaster = r.master.name;
			grpm.players = names(r);
			server.sendToTCP(p.id, grpm);
		} else if (o instanceof StartMessage) {
			StartMessage sm = (StartMessage) o;
			if (r.master != p || sm.players == null || sm.positions == null) return;
			clearTable(r);
			r.started = true;
			for (short v = 0; v < sm.numCards; v++) r.deck.add(v);
			Collections.shuffle(r.deck, random);
			InitMessage im = new InitMessage();
			im.numDecks = 1;
			im.playerNames = sm.players;
			im.positions = sm.positions;
			im.maxCards = sm.numCards;
			im.playerIds = new int[sm.players.length];
			for (int i = 0; i < sm.players.length; i++) {
				Player q = byName(sm.players[i]);
				im.playerIds[i] = q == null ? -1 : q.id;
			}
			sendTo(r.players, im, -1);
		} else if (o instanceof SelectionMessage) {
			SelectionMessage sm = (SelectionMessage) o;
			Integer owner = r.owners.get(sm.entityId);
			if (owner != null && owner != p.id) {
				if (sm.select) error(p.id, 3, "That is held by " + players.get(owner).name + "..");
				return;
			}
			if (sm.select) r.owners.put(sm.entityId, p.id);
			else r.owners.remove(sm.entityId);
			sm.ownerId = p.id;
			sm.ownerName = p.name;
			sendTo(r.players, sm, -1);
		} else if (o instanceof GroupSelectionMessage) {
			GroupSelectionMessage gsm = (GroupSelectionMessage) o;
			if (gsm.entityIds == null) return;
			for (int i = 0; i < gsm.entityIds.length; i++) {
				int id = gsm.entityIds[i];
				Integer owner = r.owners.get(id);
				if (id <= 0 || (owner != null && owner != p.id) || (owner == null && !gsm.select)) {
					gsm.entityIds[i] = -1;
				} else if (gsm.select) {
					r.owners.put(id, p.id);
				} else {
					r.owners.remove(id);
				}
			}
			gsm.ownerId = p.id;
			gsm.ownerName = p.name;
			sendTo(r.players, gsm, -1);
		} else if (o instanceof DragMessage || o instanceof GroupDragMessage || o instanceof GroupFlingMessage) {
			sendTo(r.players, o, p.id);
		} else if (o instanceof GroupFlipMessage || o instanceof OrganizeMessage) {
			sendTo(r.players, o, -1);
		} else if (o instanceof RemoveItemMessage) {
			RemoveItemMessage rim = (RemoveItemMessage) o;
			if (rim.entityIds == null) return;
			for (int id : rim.entityIds) r.owners.remove(id);
			sendTo(r.players, rim, -1);
		} else if (o instanceof OrganizeDeckMessage) {
			OrganizeDeckMessage odm = (OrganizeDeckMessage) o;
			if (odm.mode == 0) Collections.shuffle(r.deck, random);
			else if (odm.mode == 1 && r.deck.size() > 1) Collections.rotate(r.deck, 1 + random.nextInt(r.deck.size() - 1));
			sendTo(r.players, odm, -1);
		} else if (o instanceof DrawCardMessage) {
			DrawCardMessage dcm = (DrawCardMessage) o;
			if (dcm.position < 0 || dcm.position >= r.deck.size()) return;
			dcm.cardValue = r.deck.remove(dcm.position);
			dcm.cardEntityId = nextEntity++;
			r.cards.put(dcm.cardEntityId, dcm.cardValue);
			sendTo(r.players, dcm, -1);
		} else if (o instanceof TakeCardMessage) {
			TakeCardMessage tcm = (TakeCardMessage) o;
			if (r.deck.isEmpty()) return;
			tcm.cardValue = r.deck.remove(0);
			tcm.cardEntityId = nextEntity++;
			tcm.ownerId = p.id;
			tcm.ownerName = p.name;
			r.cards.put(tcm.cardEntityId, tcm.cardValue);
			sendTo(r.players, tcm, -1);
		} else if (o instanceof ScatterMessage) {
			ScatterMessage sm = (ScatterMessage) o;
			int n = r.deck.size();
			if (n == 0) return;
			sm.cardValues = new short[n];
			sm.cardEntityIds = new int[n];
			sm.endXs = new float[n];
			sm.endYs = new float[n];
			sm.randSeed = random.nextLong();
			for (int i = 0; i < n; i++) {
				sm.cardValues[i] = r.deck.get(i);
				sm.cardEntityIds[i] = nextEntity++;
				sm.endXs[i] = random.nextInt(1024 - 62);
				sm.endYs[i] = random.nextInt(600 - 82);
				r.cards.put(sm.cardEntityIds[i], sm.cardValues[i]);
			}
			r.deck.clear();
			sendTo(r.players, sm, -1);
		} else if (o instanceof ReturnToPackMessage) {
			ReturnToPackMessage rtp = (ReturnToPackMessage) o;
			if (rtp.entityIds == null) return;
			for (int id : rtp.entityIds) {
				Short value = r.cards.remove(id);
				if (value == null) continue;
				r.owners.remove(id);
				if (rtp.position == 0) r.deck.add(0, value);
				else r.deck.add(value);
			}
			sendTo(r.players, rtp, -1);
		} else if (o instanceof ModifyHandMessage) {
			ModifyHandMessage mhm = (ModifyHandMessage) o;
			mhm.ownerId = p.id;
			mhm.ownerName = p.name;
			sendTo(r.players, mhm, -1);
		} else if (o instanceof AddItemMessage) {
			AddItemMessage aim = (AddItemMessage) o;
			aim.entityId = nextEntity++;
			aim.seed = random.nextLong();
			aim.ownerId = p.id;
			sendTo(r.players, aim, -1);
		}
	}

	/** Takes the player out of the room; the master's part passes on, and an empty room goes. */
	private void leave(Player p, boolean answer) {
		Room r = p.room;
		r.players.remove(p);
		p.room = null;
		if (answer) request(p.id, 1, r.number);
		if (r.players.isEmpty()) {
			rooms.remove(r.number);
			UpdateRoomMessage urm = new UpdateRoomMessage();
			urm.roomNumber = r.number;
			urm.deleted = true;
			sendTo(lobby(), urm, -1);
			return;
		}
		if (r.master == p) r.master = r.players.get(0);
		clearTable(r);
		sendRoomUpdate(r, p.name);
	}

	private void clearTable(Room r) {
		r.started = false;
		r.deck.clear();
		r.owners.clear();
		r.cards.clear();
	}

	private UpdateRoomMessage roomUpdate(Room r) {
		UpdateRoomMessage urm = new UpdateRoomMessage();
		urm.roomNumber = r.number;
		urm.roomAmount = r.players.size();
		urm.players = names(r);
		urm.roomMaster = r.master.name;
		urm.masterId = r.master.id;
		return urm;
	}

	/** To the lobby, and to the room; the room also learns who left, when one did. */
	private void sendRoomUpdate(Room r, String leaver) {
		sendTo(lobby(), roomUpdate(r), -1);
		UpdateRoomMessage urm = roomUpdate(r);
		urm.playerLeft = leaver != null;
		urm.leavingPlayerName = leaver;
		sendTo(r.players, urm, -1);
	}

	private void sendPlayerCount() {
		PlayerCountMessage pcm = new PlayerCountMessage();
		pcm.numPlayers = (short) players.size();
		sendTo(players.values(), pcm, -1);
	}

	/** Over a copy: a send to a closed connection disconnects it, which changes the lists. */
	private void sendTo(Collection<Player> to, Object o, int except) {
		for (Player q : new ArrayList<Player>(to)) {
			if (q.id != except) server.sendToTCP(q.id, o);
		}
	}

	private void request(int id, int type, int data) {
		RequestMessage rm = new RequestMessage();
		rm.type = (short) type;
		rm.data = data;
		server.sendToTCP(id, rm);
	}

	private void error(int id, int type, String message) {
		ErrorMessage em = new ErrorMessage();
		em.type = type;
		em.message = message;
		server.sendToTCP(id, em);
	}

	private List<Player> lobby() {
		List<Player> lobby = new ArrayList<Player>();
		for (Player q : players.values()) {
			if (q.room == null) lobby.add(q);
		}
		return lobby;
	}

	private Player byName(String name) {
		for (Player q : players.values()) {
			if (q.name.equals(name)) return q;
		}
		return null;
	}

	private static String[] names(Room r) {
		String[] names = new String[r.players.size()];
		for (int i = 0; i < names.length; i++) names[i] = r.players.get(i).name;
		return names;
	}

	private static boolean hasPassword(Room r) {
		return r.password != null && r.password.length() > 0;
	}
}
