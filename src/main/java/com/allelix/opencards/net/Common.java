/*
 * Holds the network constants shared by the client code, registers every message class with a Kryo
 * instance, and computes an experience threshold for a level. registerMessages must run on a Kryo
 * before any message is sent or read with it; NetworkManager.initClient calls it on each new
 * Client before starting and connecting that client. The only per-instance state is a start time
 * kept through a plain setter and getter, and everything else is static.
 */
package com.allelix.opencards.net;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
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
import com.allelix.opencards.net.messages.ShortMessage;
import com.allelix.opencards.net.messages.ShoutTextMessage;
import com.allelix.opencards.net.messages.StartMessage;
import com.allelix.opencards.net.messages.StringMessage;
import com.allelix.opencards.net.messages.TakeCardMessage;
import com.allelix.opencards.net.messages.TextMessage;
import com.allelix.opencards.net.messages.UpdateRoomMessage;
import com.allelix.opencards.net.messages.ViewRoomMessage;
import com.allelix.opencards.net.messages.WhisperTextMessage;

public class Common {
	
	/**
	 * The only instance field; it is read and written only through setStartTime and getStartTime,
	 * and stays 0 until set.
	 */
	private long startTime = 0;
	public static final String DEFAULT_IP = "203.0.113.10";
	
	
	public static final String DEFAULT_LAN_IP = "lan-server.example"; 
	public static final String DEFAULT_LOCALHOST = "localhost";
	/**
	 * initClient passes only this TCP port to connect; the UDP port beside it is not used there.
	 */
	public static final int DEFAULT_PORT_TCP = 6558;
	public static final int DEFAULT_PORT_UDP = 6559;
	public static String END_LINE_DELIMITER = "\r\n";
	public static String ENCODING = "UTF-8";
	
	public static final String version = "v:0.1a";
	
	public static final int SCHEDULING_OFFSET = 1000;
	
	public static final int TURN_TIME = 10; // how many seconds a player has to change turn
	public static final int TIMEOUT = 40000;
	
	/**
	 * Kryo gives each class registered without an explicit id the next free id in call order, so
	 * both ends of a connection must make these same calls in this same order. Adding, removing or
	 * moving any line shifts the id of every class registered after it. Each message class gets a
	 * FieldSerializer, which writes and reads the object field by field.
	 */
	public static void registerMessages(Kryo kryo) {
		
		// The array types are registered first, so they take the lowest ids of this group.
		kryo.register(int[].class);
		kryo.register(short[].class);
		kryo.register(float[].class);
		kryo.register(String[].class);
		kryo.register(boolean[].class);
		kryo.register(StringMessage.class, new FieldSerializer(kryo, StringMessage.class));
		kryo.register(ShortMessage.class, new FieldSerializer(kryo, ShortMessage.class));
		kryo.register(LoginMessage.class, new FieldSerializer(kryo, LoginMessage.class));
		kryo.register(DragMessage.class, new FieldSerializer(kryo, DragMessage.class));
		kryo.register(Ack.class, new FieldSerializer(kryo, Ack.class));
		kryo.register(InitMessage.class, new FieldSerializer(kryo, InitMessage.class));
		kryo.register(SelectionMessage.class, new FieldSerializer(kryo, SelectionMessage.class));
		kryo.register(ErrorMessage.class, new FieldSerializer(kryo, ErrorMessage.class));
		kryo.register(DrawCardMessage.class, new FieldSerializer(kryo, DrawCardMessage.class));
		kryo.register(ScatterMessage.class, new FieldSerializer(kryo, ScatterMessage.class));
		kryo.register(GroupSelectionMessage.class, new FieldSerializer(kryo, GroupSelectionMessage.class));
		kryo.register(GroupDragMessage.class, new FieldSerializer(kryo, GroupDragMessage.class));
		kryo.register(GroupFlingMessage.class, new FieldSerializer(kryo, GroupFlingMessage.class));
		kryo.register(GroupFlipMessage.class, new FieldSerializer(kryo, GroupFlipMessage.class));
		kryo.register(ReturnToPackMessage.class, new FieldSerializer(kryo, ReturnToPackMessage.class));
		kryo.register(OrganizeMessage.class, new FieldSerializer(kryo, OrganizeMessage.class));
		kryo.register(ModifyHandMessage.class, new FieldSerializer(kryo, ModifyHandMessage.class));
		kryo.register(TextMessage.class, new FieldSerializer(kryo, TextMessage.class));
		kryo.register(AddItemMessage.class, new FieldSerializer(kryo, AddItemMessage.class));
		kryo.register(RemoveItemMessage.class, new FieldSerializer(kryo, RemoveItemMessage.class));
		kryo.register(RequestMessage.class, new FieldSerializer(kryo, RequestMessage.class));
		kryo.register(OrganizeDeckMessage.class, new FieldSerializer(kryo, OrganizeDeckMessage.class));
		kryo.register(CreateRoomMessage.class, new FieldSerializer(kryo, CreateRoomMessage.class));
		kryo.register(AddRoomMessage.class, new FieldSerializer(kryo, AddRoomMessage.class));
		kryo.register(PlayerCountMessage.class, new FieldSerializer(kryo, PlayerCountMessage.class));
		kryo.register(GetAllRoomsMessage.class, new FieldSerializer(kryo, GetAllRoomsMessage.class));
		kryo.register(ViewRoomMessage.class, new FieldSerializer(kryo, ViewRoomMessage.class));
		kryo.register(JoinMessage.class, new FieldSerializer(kryo, JoinMessage.class));
		kryo.register(UpdateRoomMessage.class, new FieldSerializer(kryo, UpdateRoomMessage.class));
		kryo.register(GetRoomPlayersMessage.class, new FieldSerializer(kryo, GetRoomPlayersMessage.class));
		kryo.register(StartMessage.class, new FieldSerializer(kryo, StartMessage.class));
		kryo.register(ShoutTextMessage.class, new FieldSerializer(kryo, ShoutTextMessage.class));
		kryo.register(WhisperTextMessage.class, new FieldSerializer(kryo, WhisperTextMessage.class));
		kryo.register(TakeCardMessage.class, new FieldSerializer(kryo, TakeCardMessage.class));
	}
	
	public void setStartTime(long time)
	{
		this.startTime  = time;
	}
	
	public long getStartTime()
	{
		return this.startTime;
	}
	
	private static int MAX_LEVEL = 100;
	private static int MAX_LEVELXP = 1000000; 
	
	private static float INCREMENT = 1.6f;
	
	/**
	 * Maps a level to an experience value on a power curve: level/100 is raised to 1.6, scaled by
	 * 1,000,000, truncated to int and offset by 1500. For level 50, 0.5^1.6 is about 0.3299,
	 * giving about 331,377. Level 0 gives 1500 and level 100 gives 1,001,500, and levels above 100
	 * keep rising past that.
	 */
	public static int getEXP (int currentLevel)
	{
		// The cast to float keeps the fraction; integer division would give 0 for every level
		// below 100 and so a flat 1500.
		float xValue = (float)currentLevel/MAX_LEVEL;
		float yValue = (float)Math.pow( xValue, INCREMENT); 
		
		// A negative level makes Math.pow return NaN for this non-integer exponent, and the int
		// cast turns NaN into 0, so the result is 1500.
		return (int)(yValue * MAX_LEVELXP) + 1500;
	}

}
