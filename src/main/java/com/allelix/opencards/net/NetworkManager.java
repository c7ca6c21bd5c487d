package com.allelix.opencards.net;

import com.esotericsoftware.kryonet.Client;

/**
 * Process-wide holder for the single lobby/game client connection.
 */
public class NetworkManager 
{
	
	public Client client = null;
	public long timeMessageReceived = 0;
	public Common common;
	public int connectionid;
	public String username = "test";
	public int numPlayers = 0;
	
	public boolean connected = false;
	
	// singleton
	private static NetworkManager instance;
	
	private NetworkManager()
	{
	}
	
	/**
	 * Created lazily on first call.
	 */
	public static NetworkManager getInstance()
	{
		if ( instance == null )
			instance = new NetworkManager();
		
		return instance;
	}
	
	/**
	 * Tries each address in turn until one connects.
	 * @param ip addresses to try, in order
	 * @return returns true if connect successful, else returns false
	 */
	public boolean initClient(String[] ip)
	{
		boolean clientInit = false;
		
		int i = 0;
		
		// An existing client counts as success and is returned without trying any address. An
		// empty array skips the loop and returns false.
		if ( client == null )
		{
			while ( !clientInit && i < ip.length )
			{
				try 
				{
					client = new Client();
					Common.registerMessages(client.getKryo());
					client.start();
					// Waits up to 20000 ms per address before throwing.
					client.connect(20000, ip[i], Common.DEFAULT_PORT_TCP);
					
					clientInit = true;
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					System.out.println("IP [" + ip[i] + "] Failed..");
					
					i++;
					
					if ( i < ip.length )
					{
						System.out.println("Trying fall back IP [" + ip[i] + "]..");
					}
					else
						System.out.println("All fall back IPs Failed..");
					
					clientInit = false;
					
					// The failed client is closed, its update thread stopped, and cleared, so the
					// next address starts fresh and client stays null when every address fails.
					if ( client != null )
					{
						client.close();
						client.stop();
						client = null;
					}
				}
				
			}
		}
		else
			clientInit = true;
		
		return clientInit;
	}
}
