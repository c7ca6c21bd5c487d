/*
 * Turns single key presses on the game screen into network requests about the local player's deck
 * and selected entities. handleShortcuts first calls getSelectedProps, which scans the screen's
 * selected ids and stores in three public fields whether the selection is all own cards or all
 * items, and where those cards sit relative to the local hand. Each key case then fills one of the
 * reusable message objects held by the game, deck or menu and sends it over TCP. A key that sends
 * a request starts a one-second spin of the loader image, and while that image is turned or
 * visible every further shortcut is ignored.
 */
package com.allelix.opencards.ui;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.allelix.opencards.Game;
import com.allelix.opencards.entity.Card;
import com.allelix.opencards.entity.Entity;
import com.allelix.opencards.entity.Item;
import com.allelix.opencards.net.NetworkManager;
import com.allelix.opencards.screens.GameScreen;

/**
 * Manages shortcut keys.
 */
public class ShortcutManager {

	private Game game;
	private GameScreen screen;
	
	/**
	 * Keeps the game for its shared message objects, and the screen for the deck, selection,
	 * entity map, menu and loader image.
	 */
	public ShortcutManager(Game game, GameScreen screen)
	{
		this.game = game;
		this.screen = screen;
	}
	
	/**
	 * Gets properties of the selected objects so that shortcuts can be processed.
	 */
	public void getSelectedProps()
	{
		// Flags and kind are reset first; when the selection is null or empty the block below is
		// skipped, so they stay true, true and -1.
		isAllInHand = true;
		isAllNotInHand = true;
		what = -1;
		
		int cardCount = 0;
		int itemCount = 0;
		
		//calculate the total of each type of entity
		if (screen.selectedGroup != null && screen.selectedGroup.size > 0)
		{
			for (int id : screen.selectedGroup)
			{
				Entity entity = screen.entityMap.get(id);
				
				// Items are counted whatever their owner.
				if (entity instanceof Item)
				{
					++itemCount;
				}
				else if (entity != null && entity instanceof Card)
				{
					// Cards of another owner are left out of cardCount, so any such card in the
					// selection keeps what from being 0; an id missing from entityMap is counted
					// nowhere and has the same effect.
					if (entity.ownerId != NetworkManager.getInstance().connectionid)
						continue;
					
					// A handOwnerId of -1 marks a card on the table, and a card in the local
					// player's hand clears isAllNotInHand; a card in another player's hand changes
					// neither flag.
					if (((Card)entity).handOwnerId == -1)
					{
						isAllInHand = false;
					}
					else if (((Card)entity).handOwnerId == NetworkManager.getInstance().connectionid)
					{
						isAllNotInHand = false;
					}
					
					++cardCount;
				}
			}
			
			// Makes the two flags exclusive; when nothing cleared either, for instance when only
			// items were selected, isAllInHand wins, while a mix of table and hand cards leaves
			// both false.
			if (isAllInHand)
				isAllNotInHand = false;
			if (isAllNotInHand)
				isAllInHand = false;
			
			// Example: three selected ids that are all own cards give cardCount 3 and what 0; two
			// own cards plus one item give counts 2 and 1, neither equal to 3, so what is -1.
			if (cardCount == screen.selectedGroup.size) {
				what = 0;
			} else if (itemCount == screen.selectedGroup.size) {
				what = 1;
			} else {
				what = -1;
			}
		}
	}
	
	/**
	 * Written by getSelectedProps and read by the key cases; what is 0 for all own cards, 1 for
	 * all items and -1 otherwise.
	 */
	public boolean isAllInHand = true;
	public boolean isAllNotInHand = true;
	public short what = -1;
	
	public void handleShortcuts(int keycode)
	{
		//keyboard shortcuts
		int i;
		boolean delay = false;
		
		// Both the deck and the loader image are dereferenced by the cases below and by the spin
		// at the end.
		if (screen.deck == null || screen.ui.loaderImage == null)
			return;
		
		// The spin added at the end leaves the image visible and turning until its sequence hides
		// it and sets rotation back to 0, so this check acts as a roughly one-second lock between
		// requests.
		if (screen.ui.loaderImage.getRotation() != 0.0f || screen.ui.loaderImage.isVisible())
			return;
		
		// Must run before the switch so the cases read flags for the current selection.
		getSelectedProps();
		
		boolean valid = true;
		
		switch (keycode)
		{
			//shortcut : shuffle (S)
			case Keys.S:
				// Deck requests need cards left in a deck owned by the local connection; mode 0 is
				// sent here and mode 1 for C.
				if (screen.deck.getNumCardsInDeck() > 0 && screen.deck.ownerId == NetworkManager.getInstance().connectionid)
				{
					game.organizeDeckMessage.deckId = screen.deck.id;
					game.organizeDeckMessage.mode = 0;
					NetworkManager.getInstance().client.sendTCP(game.organizeDeckMessage);
					delay = true;
				}
				break;
			//shortcut : cut (C)
			case Keys.C:
				if (screen.deck.getNumCardsInDeck() > 0 && screen.deck.ownerId == NetworkManager.getInstance().connectionid)
				{
					game.organizeDeckMessage.deckId = screen.deck.id;
					game.organizeDeckMessage.mode = 1;
					NetworkManager.getInstance().client.sendTCP(game.organizeDeckMessage);
					delay = true;
				}
				break;
			//shortcut : group (G)
			case Keys.G:
				if (what == 0 && screen.selectedGroup != null && screen.selectedGroup.size > 1)
				{
					// The array holds one slot per selected id and i advances even for skipped
					// ids, so positions follow the selection's iteration order and skipped slots
					// keep Java's default 0. Example: ids a, b, c where b is skipped give [a, 0,
					// c]. Mode 0 groups, and entityType 0 marks cards.
					game.organizeMessage.entityIds = new int[screen.selectedGroup.size];
					game.organizeMessage.mode = 0;
					game.organizeMessage.entityType = 0;
					i = 0;
					for (int id : screen.selectedGroup)
					{
						Entity entity = screen.entityMap.get(id);
						
						if (entity == null || !(entity instanceof Card) || entity.ownerId != NetworkManager.getInstance().connectionid)
						{
							i++;
							continue;
						}
						
						game.organizeMessage.entityIds[i] = entity.id;
						i++;
					}
					NetworkManager.getInstance().client.sendTCP(game.organizeMessage);
					delay = true;
				} else if (what == 1 && screen.selectedGroup != null && screen.selectedGroup.size > 1)
				{
					// The same fill for items, with entityType 1; items count toward what
					// regardless of owner, so the owner check here can leave 0 slots.
					game.organizeMessage.entityIds = new int[screen.selectedGroup.size];
					game.organizeMessage.mode = 0;
					game.organizeMessage.entityType = 1;
					i = 0;
					for (int id : screen.selectedGroup)
					{
						Entity entity = screen.entityMap.get(id);
						
						if (entity == null || !(entity instanceof Item) || entity.ownerId != NetworkManager.getInstance().connectionid)
						{
							i++;
							continue;
						}
						
						game.organizeMessage.entityIds[i] = entity.id;
						i++;
					}
					NetworkManager.getInstance().client.sendTCP(game.organizeMessage);
					delay = true;
				}
				break;
			//shortcut : organize (O)
			case Keys.O:
				if (what == 0 && screen.selectedGroup != null && screen.selectedGroup.size > 1)
				{
					game.organizeMessage.entityIds = new int[screen.selectedGroup.size];
					// Mode 1 organizes; unlike G, this key has no item branch.
					game.organizeMessage.mode = 1;
					game.organizeMessage.entityType = 0;
					i = 0;
					for (int id : screen.selectedGroup)
					{
						Entity entity = screen.entityMap.get(id);
						
						if (entity == null || !(entity instanceof Card) || entity.ownerId != NetworkManager.getInstance().connectionid)
						{
							i++;
							continue;
						}
						
						game.organizeMessage.entityIds[i] = entity.id;
						i++;
					}
					NetworkManager.getInstance().client.sendTCP(game.organizeMessage);
					delay = true;
				}
				break;
			//shortcut : draw top card (D)
			case Keys.D:
				if (screen.deck.getNumCardsInDeck() > 0 && screen.deck.ownerId == NetworkManager.getInstance().connectionid)
				{
					// Mode 0 draws the top card face down; F sends mode 1 to flip it face up.
					screen.deck.drawCardMessage.entityId = screen.deck.id;
					screen.deck.drawCardMessage.mode = 0;
					screen.deck.drawCardMessage.position = 0;
					screen.deck.drawCardMessage.flingX = 0f;
					screen.deck.drawCardMessage.flingY = 0f;
					screen.deck.drawCardMessage.moveToX = 0f;
					screen.deck.drawCardMessage.moveToY = 0f;
					NetworkManager.getInstance().client.sendTCP(screen.deck.drawCardMessage);
					delay = true;
				}
				break;
			//shortcut : flip top card, or flip the selected cards (F)
			case Keys.F:
				// When the own deck still has cards, F flips its top card and leaves the selection
				// untouched; the selected cards are flipped only when the deck is empty or not
				// owned locally.
				if (screen.deck.getNumCardsInDeck() > 0 && screen.deck.ownerId == NetworkManager.getInstance().connectionid)
				{
					screen.deck.drawCardMessage.entityId = screen.deck.id;
					screen.deck.drawCardMessage.mode = 1;
					screen.deck.drawCardMessage.position = 0;
					screen.deck.drawCardMessage.flingX = 0f;
					screen.deck.drawCardMessage.flingY = 0f;
					screen.deck.drawCardMessage.moveToX = 0f;
					screen.deck.drawCardMessage.moveToY = 0f;
					NetworkManager.getInstance().client.sendTCP(screen.deck.drawCardMessage);
					delay = true;
					break;
				} else if (what == 0 && screen.selectedGroup != null && screen.selectedGroup.size > 0)
				{
					game.groupFlipMessage.entityIds = new int[screen.selectedGroup.size];
					// modes runs parallel to entityIds, holding one target face per slot.
					game.groupFlipMessage.modes = new short[screen.selectedGroup.size];
					i = 0;
					
					for (int id : screen.selectedGroup)
					{
						Entity entity = screen.entityMap.get(id);
						
						if (entity == null || !(entity instanceof Card) || entity.ownerId != NetworkManager.getInstance().connectionid)
						{
							i++;
							continue;
						}
						
						game.groupFlipMessage.entityIds[i] = entity.id;
						// Toggles face down and up. Any other mode leaves 0 in that slot of
						// modes.
						if (((Card)entity).getMode() == Card.BACK)
							game.groupFlipMessage.modes[i] = Card.FRONT;
						else if (((Card)entity).getMode() == Card.FRONT)
							game.groupFlipMessage.modes[i] = Card.BACK;
						i++;
					}
					
					NetworkManager.getInstance().client.sendTCP(game.groupFlipMessage);
					delay = true;
				}
				break;
			//shortcut : put in hand (A)
			case Keys.A:
				// Only a selection of own cards that all lie on the table qualifies.
				if (what == 0 && isAllNotInHand && screen.selectedGroup != null && screen.selectedGroup.size > 0)
				{
					game.modifyMessage.entityIds = new int[screen.selectedGroup.size];
					game.modifyMessage.mode = 0;
					i = 0;
					valid = true;
					
					for (int id : screen.selectedGroup)
					{
						Entity entity = screen.entityMap.get(id);
						
						if (entity == null || !(entity instanceof Card) || entity.ownerId != NetworkManager.getInstance().connectionid)
						{
							i++;
							continue;
						}
						
						// A card already in a hand cancels the whole request; delay is still set
						// below, so the loader spins and blocks keys even though nothing was sent.
						if (((Card)entity).handOwnerId != -1)
						{
							valid = false;
							break;
						}
						game.modifyMessage.entityIds[i] = entity.id;
						i++;
					}
					
					if (valid)
					{
						NetworkManager.getInstance().client.sendTCP(game.modifyMessage);
					}
					delay = true;
				}
				break;
			//shortcut : play cards (P)
			case Keys.P:
				// Mode 2 plays cards, and the selection must be own cards that are all in the
				// local hand.
				if (what == 0 && isAllInHand && screen.selectedGroup != null && screen.selectedGroup.size > 0)
				{
					game.modifyMessage.entityIds = new int[screen.selectedGroup.size];
					game.modifyMessage.mode = 2;
					i = 0;
					valid = true;
					
					for (int id : screen.selectedGroup)
					{
						Entity entity = screen.entityMap.get(id);
						
						if (entity == null || !(entity instanceof Card) || entity.ownerId != NetworkManager.getInstance().connectionid)
						{
							i++;
							continue;
						}
						
						// Same cancel rule as A, checked against the local hand.
						if (((Card)entity).handOwnerId != NetworkManager.getInstance().connectionid)
						{
							valid = false;
							break;
						}
						game.modifyMessage.entityIds[i] = entity.id;
						i++;
					}
					
					if (valid)
					{
						NetworkManager.getInstance().client.sendTCP(game.modifyMessage);
					}
					delay = true;
				}
				break;
			//shortcut : take card to hand (T)
			case Keys.T:
				if (screen.deck.getNumCardsInDeck() > 0 && screen.deck.ownerId == NetworkManager.getInstance().connectionid)
				{
					// T reuses the menu's message and names only the deck.
					screen.menu.takeCardMessage.entityId = screen.deck.id;
					NetworkManager.getInstance().client.sendTCP(screen.menu.takeCardMessage);
					delay = true;
				}
				break;
			//shortcut : return to pack, or remove items (R)
			case Keys.R:
				if (what == 0)
				{
					if (screen.selectedGroup != null && screen.selectedGroup.size > 0)
					{
						game.returnToPackMessage.entityIds = new int[screen.selectedGroup.size];
						// deckIds runs parallel to entityIds and takes each card's own deck id, so
						// a card is sent back to the deck it belongs to, which need not be
						// screen.deck.
						game.returnToPackMessage.deckIds = new int[screen.selectedGroup.size];
						game.returnToPackMessage.position = 0;
						i = 0;
						for (int id : screen.selectedGroup)
						{
							Entity entity = screen.entityMap.get(id);
							
							if (entity == null)
							{
								i++;
								continue;
							}
							
							if (!(entity instanceof Card) || entity.ownerId != NetworkManager.getInstance().connectionid)
							{
								i++;
								continue;
							}
							
							game.returnToPackMessage.entityIds[i] = entity.id;
							game.returnToPackMessage.deckIds[i] = ((Card)entity).deck.id;
							++i;
						}

						NetworkManager.getInstance().client.sendTCP(game.returnToPackMessage);
						delay = true;
					}
				} else if (what == 1)
				{
					if (screen.selectedGroup != null && screen.selectedGroup.size > 0)
					{
						// With only items selected, R asks to remove the locally owned ones.
						game.removeItemMessage.entityIds = new int[screen.selectedGroup.size];
						i = 0;
						for (int id : screen.selectedGroup)
						{
							Entity entity = screen.entityMap.get(id);
							
							if (entity == null)
							{
								i++;
								continue;
							}
							
							if (!(entity instanceof Item) || entity.ownerId != NetworkManager.getInstance().connectionid)
							{
								i++;
								continue;
							}
							
							game.removeItemMessage.entityIds[i] = entity.id;
							++i;
						}

						NetworkManager.getInstance().client.sendTCP(game.removeItemMessage);
						delay = true;
					}
				}
				break;
			default:
				break;
		}
		
		//hide the menu and spin the loader image once, blocking further shortcuts until it finishes
		if (delay)
		{
			// An open menu is closed before the lock starts.
			if (screen.menu != null && screen.menu.isVisible())
				screen.menu.hide();
			
			delay = false;
			screen.ui.loaderImage.setVisible(true);
			// Clearing actions and rotation first makes the spin start from a known state; the
			// sequence turns 360 degrees over one second, hides the image, then sets rotation to
			// 0, which releases the lock checked at the top.
			screen.ui.loaderImage.clearActions();
			screen.ui.loaderImage.setRotation(0f);
			
			screen.ui.loaderImage.addAction(Actions.sequence(
					Actions.rotateBy(360f, 1.0f), 
					Actions.visible(false),
					Actions.rotateTo(0f)));
		}
	}
}
