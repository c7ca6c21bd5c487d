/*
 * Applies one message received from the game server to the table screen. Each GameNetworkListener
 * holds a single message, and run() hands the real work to the render thread, where a chain of
 * instanceof checks picks the handler. Handlers look entities up by id in screen.entityMap and
 * players by connection id in screen.playerMap, animate scene2d actors, write a line to the log or
 * chat pane, and play a sound unless game.mute is set. InitMessage fills both maps and places
 * player labels through setupPositions. An UpdateRoomMessage for a departed player or a reset
 * empties them again and reopens the room setup form.
 */
package com.allelix.opencards.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.allelix.opencards.Game;
import com.allelix.opencards.entity.Card;
import com.allelix.opencards.entity.Deck;
import com.allelix.opencards.entity.Entity;
import com.allelix.opencards.entity.Item;
import com.allelix.opencards.entity.Player;
import com.allelix.opencards.net.messages.Ack;
import com.allelix.opencards.net.messages.AddItemMessage;
import com.allelix.opencards.net.messages.DragMessage;
import com.allelix.opencards.net.messages.DrawCardMessage;
import com.allelix.opencards.net.messages.ErrorMessage;
import com.allelix.opencards.net.messages.GetRoomPlayersMessage;
import com.allelix.opencards.net.messages.GroupDragMessage;
import com.allelix.opencards.net.messages.GroupFlingMessage;
import com.allelix.opencards.net.messages.GroupFlipMessage;
import com.allelix.opencards.net.messages.GroupSelectionMessage;
import com.allelix.opencards.net.messages.InitMessage;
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
import com.allelix.opencards.net.messages.TakeCardMessage;
import com.allelix.opencards.net.messages.TextMessage;
import com.allelix.opencards.net.messages.UpdateRoomMessage;
import com.allelix.opencards.net.messages.WhisperTextMessage;
import com.allelix.opencards.screens.GameScreen;
import com.allelix.opencards.screens.LobbyScreen;
import com.allelix.opencards.ui.game.TipPane;

import java.util.Arrays;

/**
 * Carries the game, the screen it was created for and the message, so the deferred handler can
 * check that this screen is still the current one.
 */
public class GameNetworkListener implements Runnable{
	private Game game;
	private GameScreen screen;
	/**
	 * The received object, of any of the message classes tested in run(); a null or unmatched
	 * object leads to no change at all.
	 */
	private Object message;
	
	/**
	 * Only stores its arguments; nothing is handled until run() is called.
	 */
	public GameNetworkListener(Game g, GameScreen gs, Object m){
		game = g;
		screen = gs;
		message = m;
	}
	
	/**
	 * Maps seat 1 to the top slot (index 2), seat 2 to the bottom slot (index 0), seat 3 to the
	 * leftGroup (index 1) and seat 4 to rightGroup (index 3). Any other seat gets a player and
	 * color but no label.
	 */
	private void setupPositions(Player p, int pos){
		switch(pos) {
			case 1:
				screen.ui.playerLabels[2].setText(p.name);
				// Centres the label horizontally by its text width and puts it flush with the top
				// edge. The text field's bottom sits one more label height and 5 pixels lower:
				// with height 600 and label height 20, the label is at y 580 and the field at 555.
				screen.ui.playerLabels[2].setPosition(Gdx.graphics.getWidth()/2-screen.ui.playerLabels[2].getTextBounds().width/2, 
						Gdx.graphics.getHeight()- screen.ui.playerLabels[2].getHeight());
				// The color is indexed by seat number, not slot, so colors must hold an entry at
				// pos; the InitMessage handler checks pos against colors.length before calling
				// here.
				screen.ui.playerLabels[2].setColor(screen.ui.colors[pos]);
				screen.ui.playerLabels[2].setVisible(true);
				screen.ui.textFields[2].setPosition(Gdx.graphics.getWidth()/2-screen.ui.textFields[2].getWidth()/2, 
						Gdx.graphics.getHeight()- screen.ui.playerLabels[2].getHeight()*2-5);
				screen.ui.textFields[2].setColor(screen.ui.colors[pos]);
				screen.ui.textFields[2].setVisible(true);
				break;
			case 2:
				screen.ui.playerLabels[0].setText(p.name);
				// Bottom slot: the label sits at y 0 and its text field directly above it, at the
				// label's height.
				screen.ui.playerLabels[0].setPosition(Gdx.graphics.getWidth()/2-screen.ui.playerLabels[0].getTextBounds().width/2, 
						0);
				screen.ui.playerLabels[0].setColor(screen.ui.colors[pos]);
				screen.ui.playerLabels[0].setVisible(true);
				screen.ui.textFields[0].setPosition(Gdx.graphics.getWidth()/2-screen.ui.textFields[0].getWidth()/2, 
						screen.ui.playerLabels[0].getHeight());
				screen.ui.textFields[0].setColor(screen.ui.colors[pos]);
				screen.ui.textFields[0].setVisible(true);

				break;
			case 3:
				screen.ui.playerLabels[1].setText(p.name);
				screen.ui.playerLabels[1].setPosition(0, 0);
				screen.ui.playerLabels[1].setColor(screen.ui.colors[pos]);
				screen.ui.playerLabels[1].setVisible(true);
				// The field is shifted left by half its own width and then 10 pixels back; with a
				// 200-pixel field it starts at x -90.
				screen.ui.textFields[1].setPosition(-screen.ui.textFields[1].getWidth()/2+10, 
						screen.ui.playerLabels[1].getHeight());
				screen.ui.textFields[1].setColor(screen.ui.colors[pos]);
				screen.ui.textFields[1].setVisible(true);
				// The label and field are placed inside leftGroup. The group is then centered
				// vertically using the label's width.
				screen.ui.leftGroup.setPosition(0, Gdx.graphics.getHeight()/2-screen.ui.playerLabels[1].getWidth()/2);
				break;
			case 4:
				screen.ui.playerLabels[3].setText(p.name);
				screen.ui.playerLabels[3].setPosition(0, 0);
				screen.ui.playerLabels[3].setColor(screen.ui.colors[pos]);
				screen.ui.playerLabels[3].setVisible(true);
				screen.ui.textFields[3].setPosition(-screen.ui.textFields[3].getWidth()/2+10, 
						screen.ui.playerLabels[3].getHeight());
				screen.ui.textFields[3].setColor(screen.ui.colors[pos]);
				screen.ui.textFields[3].setVisible(true);
				// rightGroup is anchored at the right edge, x equal to the screen width, and
				// centred vertically by the label width in the same way as leftGroup.
				screen.ui.rightGroup.setPosition(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()/2-screen.ui.playerLabels[3].getWidth()/2);
				
			// Seats outside 1-4, including 0, leave every label, field and group untouched.
			default:
				break;
		}
	}

	@Override
	public void run() {
		// Scene2d actors may only be touched on the render thread, so all handling is deferred to
		// the next frame through postRunnable. `message` is read then, not when this listener
		// runs, and it is dropped when the screen has been left and disposed by then.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// A return in the branches below leaves only this inner runnable, so an invalid
				// message is skipped without touching other messages queued on the render thread.
				if(message != null && game.getCurrentScreen() == screen) {
					if(message instanceof DragMessage) {
						DragMessage dragMessage = (DragMessage)message;
						// The owner id comes from the entity, not the message, and decides whose
						// name is logged; when the entity is unknown nothing moves, nothing is
						// logged and no sound plays.
						Entity e = screen.entityMap.get(dragMessage.entityId);
						int ownerid = -1;
						if(e != null) {
							ownerid = e.ownerId;
							// An earlier move still running is dropped. Jumps to the start point
							// first, then eases to the end over 1 s.
							e.clearActions();
							e.setPosition(dragMessage.startX, dragMessage.startY);
							e.addAction(Actions.moveTo(dragMessage.endX, dragMessage.endY, 1f, Interpolation.sineOut));
							
							// Anything that is neither a Card nor an Item is logged as the deck.
							String what = "the deck";
							if(e instanceof Card) {
								what = "a card";
							}
							else if(e instanceof Item) {
								what = "an object";
							}
							
							Player p = screen.playerMap.get(ownerid);
							if(p != null) {
								screen.ui.logWindow.textPane.addText(p.name+" drags "+what, p.color);
							}
							if(!game.mute) {
								game.flipSound.play();
							}
						}
					}
					else if(message instanceof GroupDragMessage) {
						GroupDragMessage dragMessage = (GroupDragMessage)message;
						// All five arrays must be present and at least as long as entityIds,
						// because index i is read from each; longer arrays are accepted and their
						// extra entries ignored.
						if(dragMessage.entityIds == null || dragMessage.startXs == null || dragMessage.startYs == null
								|| dragMessage.endXs == null || dragMessage.endYs == null) {
							return;
						}
						if(dragMessage.startXs.length < dragMessage.entityIds.length || dragMessage.startYs.length < dragMessage.entityIds.length
								|| dragMessage.endXs.length < dragMessage.entityIds.length || dragMessage.endYs.length < dragMessage.entityIds.length) {
							return;
						}
						
						int ownerid = -1;
						// what becomes 1 as soon as any moved entity is an Item, so a mixed group
						// is logged as objects; ownerid ends up as the owner of the last entity
						// found.
						short what = 0;
						for(int i = 0; i < dragMessage.entityIds.length; i++) {
							Entity e = screen.entityMap.get(dragMessage.entityIds[i]);
							if(e != null) {
								if(e instanceof Item) {
									what = 1;
								}
								ownerid = e.ownerId;
								e.clearActions();
								e.setPosition(dragMessage.startXs[i], dragMessage.startYs[i]);
								e.addAction(Actions.moveTo(dragMessage.endXs[i], dragMessage.endYs[i], 1f, Interpolation.sineOut));
							}
						}
						
						Player p = screen.playerMap.get(ownerid);
						if(p != null) {
							if(what == 0) {
								// The logged count is the number of ids sent, including ids that
								// have no entity on this client.
								screen.ui.logWindow.textPane.addText(p.name+" drags "+dragMessage.entityIds.length+" card(s)", p.color);
							}
							else {
								screen.ui.logWindow.textPane.addText(p.name+" drags "+dragMessage.entityIds.length+" object(s)", p.color);
							}
						}
						
						if(!game.mute) {
							game.flipSound.play();
						}						
					}
					else if(message instanceof Ack) {
						Ack ack = (Ack)message;
						// Only status 0 gets a log line; any other status is ignored.
						if(ack.status == 0) {
							screen.ui.logWindow.textPane.addText("Your action was received.", Color.LIGHT_GRAY);
						}
					}
					else if(message instanceof InitMessage) {
						InitMessage im = (InitMessage) message;
						// A new Deck sized by im.maxCards is centred on the screen and registered
						// in entityMap under its own id, so later messages can address it.
						screen.deck = new Deck(game, screen, im.maxCards);
						screen.deck.setPosition(Gdx.graphics.getWidth()/2-screen.deck.getWidth()/2,
								Gdx.graphics.getHeight()/2-screen.deck.getHeight()/2);
						screen.deckGroup.addActor(screen.deck);
						screen.entityMap.put(screen.deck.id, screen.deck);
						// The UI is initialised, the tip hidden and the setup form closed before
						// the player loop, which writes into the labels and text fields held by
						// ui.
						screen.ui.init();
						screen.tipPane.hide();
						screen.ui.roomSetupForm.close();
						// Walks the three parallel arrays up to the shortest one. A player whose
						// position falls outside the color table is skipped entirely, so it gets
						// no Player entry, score row or table label.
						for(int i = 0; i < im.playerIds.length && i < im.playerNames.length && i < im.positions.length; i++) {
							if(im.positions[i] < 0 || im.positions[i] >= screen.ui.colors.length) {
								continue;
							}
							Player p = new Player(im.playerIds[i], im.playerNames[i], screen.ui.colors[im.positions[i]]);
							screen.playerMap.put(im.playerIds[i], p);
							// Score rows follow message order, not seat: player i fills score row
							// i, while its table label is chosen from its position.
							if(i < screen.ui.scoreWindow.labels.length && i < screen.ui.scoreWindow.textFields.length) {
								screen.ui.scoreWindow.labels[i].setText(im.playerNames[i]);
								screen.ui.scoreWindow.labels[i].setColor(screen.ui.colors[im.positions[i]]);
								screen.ui.scoreWindow.labels[i].setVisible(true);
								screen.ui.scoreWindow.textFields[i].setColor(screen.ui.colors[im.positions[i]]);
								screen.ui.scoreWindow.textFields[i].setVisible(true);
							}
							setupPositions(p, im.positions[i]);
						}
						screen.ui.chatWindow.init();
						screen.ui.logWindow.textPane.addText("Game started.", Color.LIGHT_GRAY);
						if(!game.mute) {
							game.blip5Sound.play();
						}
					}
					else if(message instanceof ErrorMessage) {
						ErrorMessage em = (ErrorMessage)message;
						// Type 10 errors go to the chat window in red without a type prefix; every
						// other type goes to the log as "Error [type]: message".
						if(em.type == 10) {
							screen.ui.chatWindow.textPane.addText(em.message, Color.RED);
						}
						else {
							screen.ui.logWindow.textPane.addText("Error ["+em.type+"]: "+em.message, Color.LIGHT_GRAY);
						}
						
						if(!game.mute) {
							game.blip1Sound.play();
						}
					}
					else if(message instanceof SelectionMessage) {
						SelectionMessage sm = (SelectionMessage)message;
						Entity e = screen.entityMap.get(sm.entityId);
						
						// The player is looked up by the owner id sent in the message, unlike
						// DragMessage, which uses the entity's stored owner.
						Player p = screen.playerMap.get(sm.ownerId);	
						
						if(e != null) {
							// Selecting marks the entity with the selecting player's id and name;
							// deselecting logs nothing and plays no sound.
							if(sm.select) {
								e.select(sm.ownerId, sm.ownerName);
								if(p != null) {
									if(e instanceof Deck) {
										// The card count is the number of child actors in the
										// deck's cardGroup at this moment.
										screen.ui.logWindow.textPane.addText(p.name+" selects the deck ["+((Deck)e).cardGroup.getChildren().size+" cards]", p.color);									
									}
									else if(e instanceof Card) {
										// The tip pane opens only on the client whose connection
										// id matches the selecting player, and only while tips are
										// enabled.
										if(game.tips && sm.ownerId == NetworkManager.getInstance().connectionid) {
											screen.tipPane.show(e.getX(), e.getY(), TipPane.CARD, e);
										}
										// A face-up card is logged by name; a face-down one only
										// as "a card".
										if(((Card)e).getMode() == Card.FRONT) {
											screen.ui.logWindow.textPane.addText(p.name+" selects the "+((Card)e).cardName, p.color);
										}
										else if(((Card)e).getMode() == Card.BACK) {
											screen.ui.logWindow.textPane.addText(p.name+" selects a card", p.color);
										}
									}			
									else if(e instanceof Item) {
										if(game.tips && sm.ownerId == NetworkManager.getInstance().connectionid) {
											screen.tipPane.show(e.getX(), e.getY(), TipPane.ITEM, e);
										}
										screen.ui.logWindow.textPane.addText(p.name+" selects a "+((Item)e).name, p.color);	
									}
									if(!game.mute) {
										game.clickSound.play();
									}
								}
							}
							else {
								e.deselect();
							}							
						}
					}
					else if(message instanceof GroupSelectionMessage) {
						GroupSelectionMessage gsm = (GroupSelectionMessage)message;
						if(gsm.entityIds == null) {
							return;
						}
						int count = 0;
						short what = -1;
						int cardCount = 0;
						int itemCount = 0;
						Entity first = null;
						for(int i = 0; i < gsm.entityIds.length; i++) {
							// An id of -1 is skipped without counting, so it never becomes the
							// first entity.
							if(gsm.entityIds[i] == -1) {
								continue;
							}
							Entity e = screen.entityMap.get(gsm.entityIds[i]);
							if(e != null) {
								if(first == null) {
									first = e;
								}
								if(e instanceof Item) {
									itemCount++;
								}
								else if(e instanceof Card){
									cardCount++;
								}			
								if(gsm.select) {
									e.select(gsm.ownerId, gsm.ownerName);
								}
								else {
									e.deselect();
								}
								count++;
							}
						}
						// The totals are compared with the full id list, including -1 and unknown
						// ids, so any such id turns a group into objects. Example: ids {4, 7, -1}
						// naming two cards give cardCount 2 against length 3, so what is -1.
						if(cardCount == gsm.entityIds.length) {
							what = 0;
						}
						else if(itemCount == gsm.entityIds.length) {
							what = 1;
						}
						else {
							what = -1;
						}
						Player p = screen.playerMap.get(gsm.ownerId);
						if(p != null) {
							// count is the number of entities actually found; with count 0 nothing
							// is logged, and deselection is never logged or sounded.
							if(count == 1) {
								if(gsm.select) {
									if(what == 0) {
										screen.ui.logWindow.textPane.addText(p.name+" selects a card", p.color);
										if(game.tips && gsm.ownerId == NetworkManager.getInstance().connectionid) {
											// The tip is anchored at the first entity found in
											// message order.
											screen.tipPane.show(first.getX(), first.getY(), TipPane.CARD, first);
										}
									}
									else if(what == 1) {
										screen.ui.logWindow.textPane.addText(p.name+" selects an item", p.color);
										if(game.tips && gsm.ownerId == NetworkManager.getInstance().connectionid) {
											screen.tipPane.show(first.getX(), first.getY(), TipPane.ITEM, first);
										}
									}
									else {
										screen.ui.logWindow.textPane.addText(p.name+" selects an object", p.color);
									}
									
									if(!game.mute) {
										game.clickSound.play();
									}
								}
							}
							else if(count > 1) {
								if(gsm.select) {
									if(what == 0) {
										screen.ui.logWindow.textPane.addText(p.name+" selects "+count+" cards", p.color);
										if(game.tips && gsm.ownerId == NetworkManager.getInstance().connectionid) {
											screen.tipPane.show(first.getX(), first.getY(), TipPane.CARD, first);
										}
									}
									else if(what == 1) {
										screen.ui.logWindow.textPane.addText(p.name+" selects "+count+" items", p.color);
										if(game.tips && gsm.ownerId == NetworkManager.getInstance().connectionid) {
											screen.tipPane.show(first.getX(), first.getY(), TipPane.ITEM, first);
										}
									}
									else {
										screen.ui.logWindow.textPane.addText(p.name+" selects "+count+" objects", p.color);
									}	
									if(!game.mute) {
										game.clickSound.play();
									}
								}
							}
						}
					}
					else if(message instanceof DrawCardMessage) {
						DrawCardMessage dcm = (DrawCardMessage)message;
						Entity e = screen.entityMap.get(dcm.entityId);
						if(e != null) {
							if(e instanceof Deck) {
								Deck deck = (Deck)e;
								// drawCard returns the drawn card, which is then given the
								// server's entity id before it is registered; later messages find
								// it only by that id.
								Card c = deck.drawCard(dcm);
								c.id = dcm.cardEntityId;
								screen.entityMap.put(c.id, c);
								String where = "bottom";
								// Position 0 is logged as the top; any other value as the bottom.
								if(dcm.position == 0) {
									where = "top";
								}
								// The log names the deck's owner, since the message's sender is
								// not read here.
								Player p = screen.playerMap.get(deck.ownerId);
								if(p != null) {
									screen.ui.logWindow.textPane.addText(p.name+" draws a card from the "+where+" of the deck", p.color);
								}
								else {
									screen.ui.logWindow.textPane.addText("A card is drawn from the "+where+" of the deck", Color.LIGHT_GRAY);
								}
								if(!game.mute) {
									game.flipSound.play();
								}
							}
						}
					}
					else if(message instanceof ScatterMessage) {
						ScatterMessage sm = (ScatterMessage)message;
						Entity e = screen.entityMap.get(sm.entityId);
						if(e != null) {
							if(e instanceof Deck) {
								Deck deck = (Deck)e;
								deck.scatterCards(sm);
								String type = "face down";
								// The scatter itself is done by scatterCards with the whole
								// message; mode 1 is logged as face up and any other mode as face
								// down.
								if(sm.mode == 1) {
									type = "face up";
								}
								Player p = screen.playerMap.get(deck.ownerId);
								if(p != null) {
									screen.ui.logWindow.textPane.addText(p.name+" scatters the deck "+type, p.color);
								}
								else {
									screen.ui.logWindow.textPane.addText("The cards are scattered "+type, Color.LIGHT_GRAY);
								}
								if(!game.mute) {
									game.flipSound.play();
								}
							}
						}
					}
					else if(message instanceof GroupFlingMessage) {
						GroupFlingMessage gfm = (GroupFlingMessage)message;
						if(gfm.entityIds == null || gfm.startXs == null || gfm.startYs == null
								|| gfm.startXs.length < gfm.entityIds.length || gfm.startYs.length < gfm.entityIds.length) {
							return;
						}
						int ownerid = -1;
						short what = 0;
						for(int i = 0; i < gfm.entityIds.length; i++) {
							Entity e = screen.entityMap.get(gfm.entityIds[i]);
							if(e != null) {
								if(e instanceof Item) {
									what = 1;
								}
								ownerid = e.ownerId;
								e.clearActions();
								// Each entity snaps to its start in 0.1 s, then slides by the
								// shared velocity over 1 s, so the flung entities keep their
								// spacing. Example: start (100, 50) with velocity (300, -40) ends
								// at (400, 10).
								e.addAction(Actions.sequence(Actions.moveTo(gfm.startXs[i], gfm.startYs[i], .1f, Interpolation.linear),
										Actions.moveBy(gfm.velocityX, gfm.velocityY, 1f, Interpolation.sineOut)));
							}
						}
						
						String s = "card";
						if(what == 1) {
							s = "object";
						}
						Player p = screen.playerMap.get(ownerid);
						if(p != null) {
							screen.ui.logWindow.textPane.addText(p.name+" flings "+gfm.entityIds.length+" "+s+"(s)", p.color);
						}
						else {
							// With no known owner the group is always described as cards, even
							// when what is 1.
							if(gfm.entityIds.length > 1) {
								screen.ui.logWindow.textPane.addText(gfm.entityIds.length+" cards are flung", Color.LIGHT_GRAY);
							}
							else {
								screen.ui.logWindow.textPane.addText("1 card is flung", Color.LIGHT_GRAY);	
							}
						}
						if(!game.mute) {
							game.flipSound.play();
						}
					}
					else if(message instanceof GroupFlipMessage) {
						GroupFlipMessage gfm = (GroupFlipMessage)message;
						if(gfm.entityIds == null || gfm.modes == null || gfm.modes.length < gfm.entityIds.length) {
							return;
						}
						int ownerid = -1;
						// `modes[i]` is the new face of the card `entityIds[i]`, so the ids keep
						// the order they were sent in.
						for(int i = 0; i < gfm.entityIds.length; i++) {
							Entity e = screen.entityMap.get(gfm.entityIds[i]);
							// Entities that are not cards are skipped, and their modes entry goes
							// unused.
							if(e != null && e instanceof Card) {
								ownerid = e.ownerId;
								// Z index 9999 lifts the flipped card above its siblings before
								// the new face is set.
								e.setZIndex(9999);
								((Card)e).setMode(gfm.modes[i]);
							}
						}
						
						Player p = screen.playerMap.get(ownerid);
						if(p != null) {
							screen.ui.logWindow.textPane.addText(p.name+" flips "+gfm.entityIds.length+" card(s)", p.color);
						}
						else {
							if(gfm.entityIds.length > 1) {
								screen.ui.logWindow.textPane.addText(gfm.entityIds.length+" cards are flipped", Color.LIGHT_GRAY);
							}
							else {
								screen.ui.logWindow.textPane.addText("1 card is flipped", Color.LIGHT_GRAY);	
							}
						}
						if(!game.mute) {
							game.blip3Sound.play();
						}
					}
					else if(message instanceof ReturnToPackMessage) {
						// Final so the runnable below can read rtp.position when each card's
						// animation ends.
						final ReturnToPackMessage rtp = (ReturnToPackMessage)message;
						if(rtp.entityIds == null) {
							return;
						}
						int ownerid = -1;
						for(int i = 0; i < rtp.entityIds.length; i++) {
							Entity e = screen.entityMap.get(rtp.entityIds[i]);
							if(e != null && e instanceof Card) {
								ownerid = e.ownerId;
								final Card card = (Card)e;
								// The card leaves any hand and selection at once, before the 1 s
								// move, so it no longer shows as held while it flies back.
								card.handOwnerId = -1;
								card.handImage.setVisible(false);
								card.deselect();
								// The value is captured now for the returnCard call at the end of
								// the sequence.
								final int value =card.cardValue;
								// The sequence moves the card to 5 pixels left of and below the
								// deck, then puts its value back into the deck at rtp.position,
								// and only then removes the card actor.
								card.addAction(Actions.sequence(Actions.moveTo(card.deck.getX()-5, card.deck.getY()-5, 1f, Interpolation.swingIn),
										Actions.run(new Runnable(){
											@Override
											public void run() {
												card.deck.returnCard(value, rtp.position);
											}										
										}), Actions.removeActor()));
							}
						}
						String pos = "top";
						// Position 2 is logged as the bottom; any other value as the top.
						if(rtp.position == 2) {
							pos = "bottom";
						}
						
						// The tip is hidden only on the client that owns the returned cards.
						if(game.tips && ownerid == NetworkManager.getInstance().connectionid) {
							screen.tipPane.hide();
						}
						
						Player p = screen.playerMap.get(ownerid);						
						if(p != null) {
							screen.ui.logWindow.textPane.addText(p.name+" returns "+rtp.entityIds.length+" card(s) to the "+pos+" of the deck", p.color);
						}
						else {
							if(rtp.entityIds.length > 1) {
								screen.ui.logWindow.textPane.addText(rtp.entityIds.length+" cards are returned to the "+pos+" of the deck", Color.LIGHT_GRAY);
							}
							else {
								screen.ui.logWindow.textPane.addText("1 card is returned to the "+pos+" of the deck", Color.LIGHT_GRAY);	
							}
						}
						if(!game.mute) {
							game.flipSound.play();
						}
					}
					else if(message instanceof OrganizeMessage) {
						OrganizeMessage om = (OrganizeMessage)message;
						if(om.entityIds == null) {
							return;
						}
						Entity first = null;
						int f = 0;
						int ownerid = -1;
						// One leader and one running offset per item type, indexed by item.type;
						// items with a type outside this range are skipped below.
						Item[] firstItems = new Item[Item.NUM_ITEM_TYPES];
						int[] itemCounts = new int[Item.NUM_ITEM_TYPES];
						
						// Mode 1 sorts the message's own id array in place, so cards are laid out
						// in ascending id order.
						if(om.mode == 1) {
							Arrays.sort(om.entityIds);
						}
						for(int i = 0; i < om.entityIds.length; i++) {
							Entity e = screen.entityMap.get(om.entityIds[i]);
							if(e != null) {
								ownerid = e.ownerId;
								if(om.entityType == 0 && e instanceof Card) {
									if(first == null) {
										first = e;
									}
									else {
										// Mode 0 stacks each later card on the first, one more
										// pixel down and left per card; mode 1 fans them 15 pixels
										// apart to the right. Example: in mode 1 the third card
										// lands at first.getX()+30, in mode 0 at first.getX()-2.
										if(om.mode == 0) {
											e.addAction(Actions.sequence(Actions.moveTo(first.getX()-f, first.getY()-f, 1f, Interpolation.swingIn)));
										}
										else if(om.mode == 1) {
											e.addAction(Actions.sequence(Actions.moveTo(first.getX()+f, first.getY(), 1f, Interpolation.swingIn)));
										}
									}
									
									if(om.mode == 0) {
										f++;
									}
									else if(om.mode == 1) {
										f += 15;
									}
									// Raising each card in loop order leaves the last one
									// processed on top.
									e.setZIndex(9999);
								}
								else if(om.entityType == 1 && e instanceof Item) {
									Item item = (Item)e;
									if(item.type < 0 || item.type >= firstItems.length) {
										continue;
									}
									if(firstItems[item.type] == null) {
										firstItems[item.type] = item;
									}
									else {
										// Items are stacked only in mode 0, offset per type like
										// cards; in mode 1 they are only brought to the front.
										if(om.mode == 0) {
											item.addAction(
												Actions.sequence(Actions.moveTo(firstItems[item.type].getX()-itemCounts[item.type], 
														firstItems[item.type].getY()-itemCounts[item.type], 1f, Interpolation.swingIn)));
										}
									}
									
									if(om.mode == 0) {
										itemCounts[item.type]++;
									}
									e.toFront();
								}
							}
						}
						
						String type = "grouped";
						if(om.mode == 1) {
							type = "organized";
						}
						
						String what = "card";
						if(om.entityType == 1) {
							what = "object";
						}
						
						Player p = screen.playerMap.get(ownerid);
						if(p != null) {
							screen.ui.logWindow.textPane.addText(p.name+" "+type+" "+om.entityIds.length+" "+what+"(s)", p.color);
						}
						else {
							// An unknown owner with a single id logs nothing.
							if(om.entityIds.length > 1) {
								screen.ui.logWindow.textPane.addText(om.entityIds.length +" "+what+"(s) are "+type, Color.LIGHT_GRAY);
							}
						}
						
						if(!game.mute) {
							game.blip1Sound.play();
						}
					}
					else if(message instanceof ModifyHandMessage) {
						ModifyHandMessage mhm = (ModifyHandMessage)message;
						if(mhm.entityIds == null) {
							return;
						}
						int ownerid = -1;
						// The ids are sorted in place first, so first is the card with the lowest
						// id found.
						Arrays.sort(mhm.entityIds);
						Card first = null;
						for(int i = 0; i < mhm.entityIds.length;i++) {
							Entity e = screen.entityMap.get(mhm.entityIds[i]);
							if(e != null && e instanceof Card) {
								ownerid = e.ownerId;
								Card c = (Card)e;
								if(first == null) {
									first = c;
								}
								c.toFront();
								// Mode 0 adds the cards to a hand: only the hand's owner sees them
								// face up, others see them face down. Mode 1 takes them out of the
								// hand face down. Mode 2 plays them face up.
								if(mhm.mode == 0) {
									c.handImage.setVisible(true);
									if(mhm.ownerId == NetworkManager.getInstance().connectionid) {
										c.setMode(Card.FRONT);
									}
									else {
										c.setMode(Card.BACK);
									}
									// handOwnerId and ownerName record who holds the card; modes 1
									// and 2 reset handOwnerId to -1.
									c.handOwnerId = mhm.ownerId;
									c.ownerName = mhm.ownerName;
								}
								else if(mhm.mode == 1) {
									c.handImage.setVisible(false);
									c.setMode(Card.BACK);
									c.handOwnerId = -1;
								}
								else if(mhm.mode == 2) {
									c.handImage.setVisible(false);
									c.setMode(Card.FRONT);
									c.handOwnerId = -1;
								}
							}
						}
						
						// The tip is shown at the lowest-id card when the cards belong to this
						// client.
						if(game.tips && ownerid == NetworkManager.getInstance().connectionid) {
							screen.tipPane.show(first.getX(), first.getY(), TipPane.CARD, first);
						}
						
						Player p = screen.playerMap.get(ownerid);
						if(p != null) {
							// Any mode other than 1 or 2 is logged as adding to the hand.
							String mode = "adds "+mhm.entityIds.length+" card(s) to their hand";
							if(mhm.mode == 1) {
								mode = "removes "+mhm.entityIds.length+" card(s) from their hand";
							}	
							else if(mhm.mode == 2) {
								mode = "plays "+mhm.entityIds.length+" card(s)";
							}				
							screen.ui.logWindow.textPane.addText(p.name+" "+mode, p.color);
						}
						

						if(!game.mute) {
							game.popSound.play();
						}
					}
					else if(message instanceof TakeCardMessage) {
						TakeCardMessage tcm = (TakeCardMessage)message;
						Entity e = screen.entityMap.get(tcm.entityId);
						if(e != null) {
							if(e instanceof Deck) {
								Deck deck = (Deck)e;
								// takeCard returns the new card, which gets the server id, goes
								// into the taker's hand with its marker shown, and is registered
								// in entityMap.
								Card c = deck.takeCard(tcm);
								c.id = tcm.cardEntityId;
								c.handOwnerId = tcm.ownerId;
								c.ownerName = tcm.ownerName;
								c.handImage.setVisible(true);
								screen.entityMap.put(c.id, c);
								Player p = screen.playerMap.get(deck.ownerId);
								if(p != null) {
									// The hand marker is tinted with the deck owner's color only
									// when that owner is a known player.
									c.handImage.setColor(p.color);
									screen.ui.logWindow.textPane.addText(p.name+" takes a card from the top of the deck", p.color);
								}
								else {
									screen.ui.logWindow.textPane.addText("A card is taken from the top of the deck", Color.LIGHT_GRAY);
								}
								if(!game.mute) {
									game.flipSound.play();
								}
							}
						}
					}
					else if(message instanceof TextMessage) {
						TextMessage tm = (TextMessage)message;
						
						Player p = screen.playerMap.get(tm.senderId);
						
						// Senders not in playerMap are written in white.
						Color c = Color.WHITE;
						if(p != null) {
							c = p.color;
						}
						// target picks the destination: 0 is chat, 1 a plain log line, 2-5 the
						// four table text fields and 6-9 the four score fields; other values are
						// ignored.
						switch(tm.target) {
						case 0:
							screen.ui.chatWindow.textPane.addText(tm.senderName+": "+tm.text, c);
							if(!game.mute){
								game.dripSound.play();
							}
							break;
						case 1:
							screen.ui.logWindow.textPane.addText(tm.text, Color.LIGHT_GRAY);
							break;
						case 2:

							// The logged textbox number is target-1, so target 2 is logged as
							// textbox 1 and fills textFields[0].
							screen.ui.logWindow.textPane.addText(tm.senderName+" updates textbox "+(tm.target-1)+" to: "+tm.text, c);
							screen.ui.textFields[0].setText(tm.text);
							break;
						case 3:
							screen.ui.logWindow.textPane.addText(tm.senderName+" updates textbox "+(tm.target-1)+" to: "+tm.text, c);
							screen.ui.textFields[1].setText(tm.text);
							break;
						case 4:
							screen.ui.logWindow.textPane.addText(tm.senderName+" updates textbox "+(tm.target-1)+" to: "+tm.text, c);
							screen.ui.textFields[2].setText(tm.text);
							break;
						case 5:
							screen.ui.logWindow.textPane.addText(tm.senderName+" updates textbox "+(tm.target-1)+" to: "+tm.text, c);
							screen.ui.textFields[3].setText(tm.text);
							break;
						case 6:
							// The logged scorebox number is target-5, so target 6 is logged as
							// scorebox 1 and fills scoreWindow.textFields[0].
							screen.ui.logWindow.textPane.addText(tm.senderName+" updates scorebox "+(tm.target-5)+" to: "+tm.text, c);
							screen.ui.scoreWindow.textFields[0].setText(tm.text);
							break;
						case 7:
							screen.ui.logWindow.textPane.addText(tm.senderName+" updates scorebox "+(tm.target-5)+" to: "+tm.text, c);
							screen.ui.scoreWindow.textFields[1].setText(tm.text);
							break;
						case 8:
							screen.ui.logWindow.textPane.addText(tm.senderName+" updates scorebox "+(tm.target-5)+" to: "+tm.text, c);
							screen.ui.scoreWindow.textFields[2].setText(tm.text);
							break;
						case 9:
							screen.ui.logWindow.textPane.addText(tm.senderName+" updates scorebox "+(tm.target-5)+" to: "+tm.text, c);
							screen.ui.scoreWindow.textFields[3].setText(tm.text);
							break;
						default:
							break;
						}
					}
					else if(message instanceof ShoutTextMessage) {
						ShoutTextMessage tm = (ShoutTextMessage)message;
						Color c = Color.YELLOW;
						// Only target 0 is shown, in yellow with the sender's room number; other
						// targets are dropped.
						switch(tm.target) {
						case 0:
							screen.ui.chatWindow.textPane.addText(tm.senderName+" [Room "+tm.roomNumber+"]: "+tm.text, c);
							if(!game.mute) {
								game.popSound.play();
							}
							break;							
						}
					}
					else if(message instanceof WhisperTextMessage) {
						WhisperTextMessage tm = (WhisperTextMessage)message;
						Color c = Color.MAGENTA;
						// Only target 0 is shown, in magenta with both receiver and sender names;
						// other targets are dropped.
						switch(tm.target) {
						case 0:
							screen.ui.chatWindow.textPane.addText(tm.receiverName+" from "+tm.senderName+": "+tm.text, c);
							if(!game.mute) {
								game.blip3Sound.play();
							}
							break;							
						}
					}
					else if(message instanceof AddItemMessage) {
						AddItemMessage aim = (AddItemMessage)message;
						// The item type indexes three parallel arrays in itemWindow, so it must be
						// valid for all of them before anything is created.
						if(aim.type < 0 || aim.type >= screen.ui.itemWindow.itemAmounts.length
								|| aim.type >= screen.ui.itemWindow.labels.length
								|| aim.type >= screen.ui.itemWindow.buttons.length) {
							return;
						}
						Entity e = screen.entityMap.get(aim.entityId);
						// An id already present in entityMap is ignored, so a repeated add message
						// creates no second item.
						if(e == null) {
							Item i = new Item(game, screen);
							if(i != null) {
								i.id = aim.entityId;
								i.setup(aim.type);
								// The stock count stops at 0, and the type's button is re-enabled
								// after the add.
								if(screen.ui.itemWindow.itemAmounts[aim.type] > 0) {
									screen.ui.itemWindow.itemAmounts[aim.type]--;
								}
								screen.ui.itemWindow.labels[aim.type].setText(screen.ui.itemWindow.itemAmounts[aim.type]+"");
								screen.ui.itemWindow.buttons[aim.type].setTouchable(Touchable.enabled);
								// Reseeding the shared generator with the message's seed gives
								// every client the same start position, x in 320-400 and y in
								// 200-400. It also resets the sequence that later MathUtils.random
								// calls draw from, such as the shuffle animation.
								MathUtils.random.setSeed(aim.seed);
								i.setPosition(MathUtils.random(320, 400), MathUtils.random(200, 400));
								screen.itemGroup.addActor(i);
								screen.entityMap.put(i.id, i);
								Player p = screen.playerMap.get(aim.ownerId);
								if(p != null) {
									screen.ui.logWindow.textPane.addText(p.name+ " adds a "+i.name, p.color);
								}
								if(!game.mute) {
									game.dripSound.play();
								}
							}
						}
					}
					else if(message instanceof RemoveItemMessage) {
						RemoveItemMessage rim = (RemoveItemMessage)message;
						if(rim.entityIds != null) {
							int ownerid = -1;
							for(int i = 0; i < rim.entityIds.length; i++) {
								final Entity e = screen.entityMap.get(rim.entityIds[i]);
								// ownerId is cleared at once, so the item counts as no one's while
								// it moves off to (-100, 300).
								if(e != null && e instanceof Item) {
									ownerid = e.ownerId;
									e.deselect();
									e.ownerId = -1;
									// When the move ends the item's type gets one back in stock
									// and its label is refreshed, and only then is the actor
									// removed.
									e.addAction(Actions.sequence(Actions.moveTo(-100, 300, 1f, Interpolation.swingIn), Actions.run(new Runnable() {
										@Override
										public void run() {
											screen.ui.itemWindow.itemAmounts[((Item)e).type]++;
											screen.ui.itemWindow.labels[((Item)e).type].setText(screen.ui.itemWindow.itemAmounts[((Item)e).type]+"");
										}
										
									}), Actions.removeActor()));
								}
							}
							if(game.tips && ownerid == NetworkManager.getInstance().connectionid) {
								screen.tipPane.hide();
							}
							
							Player p = screen.playerMap.get(ownerid);
							if(p != null) {
								// The logged count is the number of ids sent, whether or not each
								// one was a known item.
								screen.ui.logWindow.textPane.addText(p.name+" removes "+rim.entityIds.length+" objects", p.color);
							}
							else {
								if(rim.entityIds.length > 1) {
									screen.ui.logWindow.textPane.addText(rim.entityIds.length+" objects were removed", Color.LIGHT_GRAY);
								}
								else {
									screen.ui.logWindow.textPane.addText("1 object is removed", Color.LIGHT_GRAY);
								}
							}
							
							if(!game.mute) {
								game.flipSound.play();
							}
						}
					}
					else if(message instanceof OrganizeDeckMessage) {
						OrganizeDeckMessage odm = (OrganizeDeckMessage)message;
						Entity e = screen.entityMap.get(odm.deckId);
						if(e != null && e instanceof Deck) {
							Deck deck = (Deck)e;
							// Only modes 0 and 1 animate and log; any other mode still plays the
							// blip when the deck exists.
							switch(odm.mode) {
							case 0:
								// Shuffle
								if(deck.cardGroup.getChildren().size > 0) {
									for(Actor a: deck.cardGroup.getChildren()) {
										if(a != null) {
											// Each card moves by a random offset of up to 200
											// pixels per axis and back by the same amount, so it
											// ends where it began.
											float xm = MathUtils.random(-200, 200);
											float ym = MathUtils.random(-200, 200);
										
											a.addAction(
												Actions.sequence(
														Actions.moveBy(xm, ym, MathUtils.random(0.5f, 1f), Interpolation.bounceIn),
														Actions.moveBy(-xm, -ym, MathUtils.random(0.5f, 1f), Interpolation.bounceOut)
												));
										}
									}
									
									Player p = screen.playerMap.get(deck.ownerId);
									if(p != null) {
										screen.ui.logWindow.textPane.addText(p.name+" shuffles the deck", p.color);
									}
								}
								break;
							case 1:
								// Cut
								if(deck.cardGroup.getChildren().size > 0) {
									for(Actor a: deck.cardGroup.getChildren()) {
										if(a != null) {
											float xm = MathUtils.random(-200, 200);
											// Offsets under 100 in size are pushed out to 100, so
											// every card moves 100-200 pixels sideways and back.
											// Example: a roll of 40 becomes 100, a roll of -150
											// stays.
											if(xm >= 0 && xm < 100) {
												xm = 100;
											}
											else if(xm < 0 && xm >= -100) {
												xm = -100;
											}
											
											a.addAction(Actions.sequence(
																Actions.moveBy(xm, 0f, MathUtils.random(0.9f, 1f), Interpolation.bounceIn),
																Actions.moveBy(-xm, 0f, MathUtils.random(0.9f, 1f), Interpolation.bounceOut)));
										}
									}
									
									Player p = screen.playerMap.get(deck.ownerId);
									if(p != null) {
										screen.ui.logWindow.textPane.addText(p.name+" cuts the deck", p.color);
									}
								}
								break;
								
							}
							if(!game.mute) {
								game.blip1Sound.play();
							}
						}
					}
					else if(message instanceof PlayerCountMessage) {
						PlayerCountMessage pcm = (PlayerCountMessage)message;
						screen.ui.roomSetupForm.numPlayersLabel.setText("Players Online: "+pcm.numPlayers);
						// The count is both shown on the setup form and stored on the
						// NetworkManager singleton.
						NetworkManager.getInstance().numPlayers = pcm.numPlayers;
					}
					else if(message instanceof UpdateRoomMessage) {
						UpdateRoomMessage urm = (UpdateRoomMessage)message;
						if(urm.players != null) {
							// The form is re-initialised first, then one button and position box
							// is shown per listed player, up to the form's capacity.
							screen.ui.roomSetupForm.init();
							screen.ui.roomSetupForm.playerNames = urm.players;
							for(int i = 0; i < urm.players.length && i < screen.ui.roomSetupForm.playerButtons.length
									&& i < screen.ui.roomSetupForm.positionSelectBoxes.length; i++) {
								screen.ui.roomSetupForm.playerButtons[i].setVisible(true);
								screen.ui.roomSetupForm.positionSelectBoxes[i].setVisible(true);
								// The room master's button is tagged with [M], matched by name.
								if(urm.players[i].equals(urm.roomMaster)) {
									screen.ui.roomSetupForm.playerButtons[i].setText(urm.players[i]+" [M]");
								}
								else {
									screen.ui.roomSetupForm.playerButtons[i].setText(urm.players[i]);
								}
								// Only on the client whose connection id equals masterId are the
								// position boxes enabled and the options, start and reset controls
								// shown.
								if(urm.masterId == NetworkManager.getInstance().connectionid) {
									screen.ui.roomSetupForm.positionSelectBoxes[i].setTouchable(Touchable.enabled);
								}
							}
							screen.roomMasterId = urm.masterId;
							if(urm.masterId == NetworkManager.getInstance().connectionid) {
								screen.ui.roomSetupForm.optionsWindow.setVisible(true);
								screen.ui.roomSetupForm.startButton.setVisible(true);
								screen.ui.roomSetupForm.startButton.setTouchable(Touchable.enabled);					
								screen.ui.resetButton.setVisible(true);
								screen.ui.resetButton.setTouchable(Touchable.enabled);
							}
							
							// A player leaving or a reset returns the table to its pre-game state:
							// the deck is disposed, all groups and both maps emptied, player
							// labels hidden, side windows moved off screen and hidden, and the
							// setup form reopened.
							if(urm.playerLeft || urm.roomReset) {
								if(urm.playerLeft) {
									screen.ui.chatWindow.textPane.addText(urm.leavingPlayerName+ " left the room", Color.RED);
								}
								else {
									screen.ui.chatWindow.textPane.addText("Game reset.", Color.LIGHT_GRAY);		
								}
								
								if(screen.deck != null) {
									screen.deck.clearActions();
									screen.deck.dispose();
									screen.deck = null;
								}
								
								screen.deckGroup.clearActions();
								screen.cardGroup.clearActions();
								screen.itemGroup.clearActions();
								
								screen.deckGroup.clear();
								// Both maps are emptied along with the groups, so ids and players
								// from the old game no longer resolve.
								screen.entityMap.clear();
								screen.playerMap.clear();
								screen.cardGroup.clear();
								screen.menu.setVisible(false);
								screen.itemGroup.clear();
								
								screen.selectedGroup.clear();
								screen.tipPane.hide();
								
								// playerLabels and textFields are indexed together, so textFields
								// must be at least as long as playerLabels.
								for(int i = 0; i < screen.ui.playerLabels.length; i++) {
									screen.ui.playerLabels[i].setVisible(false);
									screen.ui.textFields[i].setVisible(false);
								}
								
								// The log and score windows go past the right edge and the item
								// window to x -300.
								screen.ui.logWindow.setPosition(Gdx.graphics.getWidth()+screen.ui.logWindow.getWidth(), 0);
								screen.ui.scoreWindow.setPosition(Gdx.graphics.getWidth()+screen.ui.scoreWindow.getWidth(), 180);
								screen.ui.itemWindow.setPosition(-300, 210);

								screen.ui.scoreWindow.setVisible(false);
								screen.ui.logWindow.setVisible(false);
								screen.ui.itemWindow.setVisible(false);
								
								screen.ui.chatWindow.reset();
								screen.ui.roomSetupForm.open();
							}
						}
					}
					else if(message instanceof GetRoomPlayersMessage) {
						GetRoomPlayersMessage grpm = (GetRoomPlayersMessage)message;
						if(grpm.players == null) {
							return;
						}
						// Fills the room setup form in the same way as UpdateRoomMessage, but
						// never resets the table and does not show the reset button.
						screen.ui.roomSetupForm.init();
						screen.ui.roomSetupForm.playerNames = grpm.players;
						for(int i = 0; i < grpm.players.length && i < screen.ui.roomSetupForm.playerButtons.length
								&& i < screen.ui.roomSetupForm.positionSelectBoxes.length; i++) {
							screen.ui.roomSetupForm.playerButtons[i].setVisible(true);
							screen.ui.roomSetupForm.positionSelectBoxes[i].setVisible(true);
							if(grpm.players[i].equals(grpm.roomMaster)) {
								screen.ui.roomSetupForm.playerButtons[i].setText(grpm.players[i]+" [M]");
							}
							else {
								screen.ui.roomSetupForm.playerButtons[i].setText(grpm.players[i]);
							}
							if(grpm.roomMasterId == NetworkManager.getInstance().connectionid) {
								screen.ui.roomSetupForm.positionSelectBoxes[i].setTouchable(Touchable.enabled);
							}
						}
						screen.roomMasterId = grpm.roomMasterId;
						if(grpm.roomMasterId == NetworkManager.getInstance().connectionid) {
							screen.ui.roomSetupForm.optionsWindow.setVisible(true);
							screen.ui.roomSetupForm.startButton.setVisible(true);
							screen.ui.roomSetupForm.startButton.setTouchable(Touchable.enabled);
						}
					}
					else if(message instanceof RequestMessage) {
						RequestMessage rm = (RequestMessage)message;
						// Type 1 builds a new LobbyScreen and sets goToLobby on the screen,
						// without switching screens here; other types are ignored.
						switch(rm.type) {
						case 1:
							screen.lobbyScreen = new LobbyScreen(game);
							screen.goToLobby = true;
							break;
						}
					}
				}
			}			
		});
	}

}
