/*
 * Builds and shows a context menu of actions for a deck, a card selection or an item selection,
 * and turns each chosen action into a message sent to the server over TCP, or, for the deck's deal
 * and move toggle, into a change made only on this client. The constructor wraps a button table in
 * a 250 by 200 scroll pane and leaves the group hidden. show() empties the table, places the group
 * beside the clicked actor, adds one row per action that applies and fades the group in; each
 * button's listener calls hide() once it acts. Card and item actions work on the screen's current
 * selection rather than on the clicked actor alone. Several message objects, some held here and
 * some on the game, are reused across clicks, so each handler fills the fields it sends before
 * sending.
 */
package com.allelix.opencards.ui.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.allelix.opencards.Game;
import com.allelix.opencards.entity.Card;
import com.allelix.opencards.entity.Deck;
import com.allelix.opencards.entity.Entity;
import com.allelix.opencards.entity.Item;
import com.allelix.opencards.net.NetworkManager;
import com.allelix.opencards.net.messages.DrawCardMessage;
import com.allelix.opencards.net.messages.ScatterMessage;
import com.allelix.opencards.net.messages.TakeCardMessage;
import com.allelix.opencards.screens.GameScreen;

/**
 * @file PopupMenu.java
 * 
 * Context menu shown next to a deck, card or item on the
 * game screen, offering the actions available for the
 * current selection.
 */
public class PopupMenu extends Group {

	/**
	 * Gives access to the skin and to the shared message objects that the card, item and deck
	 * handlers fill and send.
	 */
	private Game game;
	private ScrollPane scrollPane;
	/**
	 * Table of action buttons, one per row; it is emptied and refilled on every show().
	 */
	private Table container;
	/**
	 * Width of the group and the scroll pane; buttons are sized width - 30, so each is 220 px
	 * wide.
	 */
	private final int width = 250;
	
    /**
     * Values for the type argument of show(); each selects which actor class is accepted and which
     * buttons are built.
     */
    public static final int DECK = 0;
    public static final int CARD = 1;
    public static final int ITEM = 2;

	/**
	 * Source of the selection (selectedGroup), the id-to-entity lookup (entityMap) and the log
	 * window used by the handlers.
	 */
	private GameScreen screen;
	/**
	 * One instance reused by the flip-top, draw-top and draw-bottom buttons; flip sends mode 1 and
	 * both draws send mode 0.
	 */
	private DrawCardMessage drawCardMessage = new DrawCardMessage();
    /**
     * Only entityId is set before sending, by the take-top-card button.
     */
    public TakeCardMessage takeCardMessage = new TakeCardMessage();
    /**
     * Reused by both scatter buttons; by their labels, mode 0 scatters face down and mode 1 face
     * up.
     */
    private ScatterMessage scatterMessage = new ScatterMessage();

	/**
	 * Constructor
	 * 
	 * @param game Reference to the game class
	 */
	public PopupMenu(Game game, GameScreen gameScreen) {
		// Store game object
		this.game = game;
		// The screen is kept because listeners read its selection when clicked, not when the menu
		// is built.
		screen = gameScreen;
		
		container = new Table(game.skin);
		scrollPane = new ScrollPane(container, game.skin);
		// The scroll pane fills the group, so a list longer than 200 px scrolls inside the fixed
		// frame.
		scrollPane.setBounds(0f, 0f, width, 200);
		scrollPane.setFlickScroll(true);
		scrollPane.setScrollbarsOnTop(true);
		
		addActor(scrollPane);
		// The menu starts hidden and is only made visible by show().
		setVisible(false);

		// Each cell gets 2 px padding around the table and 2 px spacing between rows, and expands
		// across the width.
		container.pad(2).defaults().expandX().space(2);
		// The group gets the same 250 by 200 size as the scroll pane, so getWidth() and
		// getHeight() in show() return those values for placement.
		setBounds(0, 0, width, 200);
	}

	/**
	 * Positions the popup menu beside the given actor and fills it with the options
	 * for the given type (0: deck, 1: card, 2: item)
	 */
	public void show(float x, float y, int type, final Actor actor) {
		// Removes the buttons and their listeners from the previous call so rows do not pile up.
		container.clear();
		// Stops a fade still running from an earlier show() before a new one is added at the end.
		clearActions();
		setVisible(true);
		
		float xpos = 0;
		float ypos = 0;
		
		// Places the menu 10 px right of the actor unless it would pass the right screen edge, in
		// which case it goes 15 px left of x. Example: screen 1280, x 1000, actor width 100: 1000
		// + 100 + 10 + 250 = 1360 > 1280, so xpos = 1000 - 15 - 250 = 735.
		if (x + actor.getWidth() + 10 + getWidth() > Gdx.graphics.getWidth()) {
			xpos = x - 15 - getWidth();
		} else {
			xpos = x + actor.getWidth() + 10;
		}
		// If the 200 px menu would run past the top, it is lowered by half its height, and further
		// down to the top edge where that is not enough. Example: screen 720, y 600: 600 + 200 =
		// 800 > 720, so ypos = 500; y 650 gives 520.
		if (y + getHeight() > Gdx.graphics.getHeight()) {
			ypos = Math.min(y - getHeight() / 2f, Gdx.graphics.getHeight() - getHeight());
		} else {
			ypos = y;
		}
		setPosition(xpos, ypos);
		
		switch (type) {
		case DECK:
			// When the actor does not match the type, no rows are added, yet the group stays
			// visible and still fades in.
			if (actor != null && actor instanceof Deck) {
				final Deck deck = (Deck) actor;
				
				TextButton shuffleButton = new TextButton("Shuffle Deck", game.skin);
				container.row();
				// Every button row is left-aligned and 220 by 22 px; the same sizing is used for
				// all rows below.
				container.add(shuffleButton).align(Align.left).size(width - 30, 22);			
				shuffleButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						// Only the deck's owner can act on it, and a click after the menu was
						// hidden does nothing; when either check fails the menu stays open.
						if (deck.ownerId == NetworkManager.getInstance().connectionid) {
							if (PopupMenu.this.isVisible()) {
								// The organize-deck message lives on the game and is shared; mode
								// 0 is sent for shuffle and mode 1 for cut.
								game.organizeDeckMessage.deckId = deck.id;
								game.organizeDeckMessage.mode = 0;
								NetworkManager.getInstance().client.sendTCP(game.organizeDeckMessage);
								hide();
							}
						}
					}
				});
				
				TextButton cutButton = new TextButton("Cut Deck", game.skin);
				container.row();
				container.add(cutButton).align(Align.left).size(width - 30, 22);			
				cutButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						if (deck.ownerId == NetworkManager.getInstance().connectionid) {
							if (PopupMenu.this.isVisible()) {
								game.organizeDeckMessage.deckId = deck.id;
								game.organizeDeckMessage.mode = 1;
								NetworkManager.getInstance().client.sendTCP(game.organizeDeckMessage);
								hide();
							}
						}
					}
				});
				
				// Only the button that switches to the other mode is shown.
				if (deck.mode == Deck.MOVE) {
					TextButton dealButton = new TextButton("Deal Cards", game.skin);
					dealButton.align(Align.left);
					container.row();
					container.add(dealButton).align(Align.left).size(width - 30, 22);		
					dealButton.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							if (deck.ownerId == NetworkManager.getInstance().connectionid) {
								if (PopupMenu.this.isVisible()) {
									// Deal mode is set only on the local Deck and its label; no
									// message is sent, and the log tells the user how to deal.
									deck.mode = Deck.DEAL;
									deck.modeLabel.setText("Deal Mode");
									hide();
									screen.ui.logWindow.textPane.addText("The deck is now in Deal Mode. Fling cards from the deck to deal or right click anywhere to throw a card there.", Color.LIGHT_GRAY);
								}
							}
						}
					});
				} else if (deck.mode == Deck.DEAL) {
					TextButton moveButton = new TextButton("Move", game.skin);
					container.row();
					container.add(moveButton).align(Align.left).size(width - 30, 22);		
					moveButton.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							if (deck.ownerId == NetworkManager.getInstance().connectionid) {
								if (PopupMenu.this.isVisible()) {
									// Switches the deck back so it can be dragged; like the deal
									// button, this stays on this client.
									hide();
									deck.mode = Deck.MOVE;
									deck.modeLabel.setText("Move Mode");
									screen.ui.logWindow.textPane.addText("The deck is now in Move Mode. Drag the deck to move it.", Color.LIGHT_GRAY);
								}
							}
						}
					});
				}
				
				// The draw, take, flip and scatter actions are offered only while the deck holds
				// at least one card.
				if (deck.getNumCardsInDeck() > 0) {
					TextButton flipTopButton = new TextButton("Flip Top Card", game.skin);
					container.row();
					container.add(flipTopButton).align(Align.left).size(width - 30, 22);		
					flipTopButton.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							if (deck.ownerId == NetworkManager.getInstance().connectionid) {
								if (PopupMenu.this.isVisible()) {
									// Because the same instance serves three buttons, every field,
									// including fling and move-to values, is set on each click so
									// nothing from a previous send carries over.
									drawCardMessage.entityId = deck.id;
									drawCardMessage.mode = 1;
									drawCardMessage.position = 0;
									drawCardMessage.flingX = 0;
									drawCardMessage.flingY = 0;
									drawCardMessage.moveToX = 0;
									drawCardMessage.moveToY = 0;
									// Position 0 is the top of the deck, matching the take and
									// draw-top buttons.
									NetworkManager.getInstance().client.sendTCP(drawCardMessage);
									hide();
								}
							}
						}
					});
					
					TextButton takeTopButton = new TextButton("Take Top Card", game.skin);
					container.row();
					container.add(takeTopButton).align(Align.left).size(width - 30, 22);		
					takeTopButton.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							if (deck.ownerId == NetworkManager.getInstance().connectionid) {
								if (PopupMenu.this.isVisible()) {
									// The take message carries only the deck id.
									takeCardMessage.entityId = deck.id;
									NetworkManager.getInstance().client.sendTCP(takeCardMessage);
									hide();
								}
							}
						}
					});
					
					TextButton drawTopButton = new TextButton("Draw Top Card", game.skin);
					container.row();
					container.add(drawTopButton).align(Align.left).size(width - 30, 22);		
					drawTopButton.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							if (deck.ownerId == NetworkManager.getInstance().connectionid) {
								if (PopupMenu.this.isVisible()) {
									drawCardMessage.entityId = deck.id;
									drawCardMessage.mode = 0;
									drawCardMessage.position = 0;
									drawCardMessage.flingX = 0;
									drawCardMessage.flingY = 0;
									drawCardMessage.moveToX = 0;
									drawCardMessage.moveToY = 0;
									NetworkManager.getInstance().client.sendTCP(drawCardMessage);
									hide();
								}
							}
						}
					});
					
					TextButton drawBottomButton = new TextButton("Draw Bottom Card", game.skin);
					container.row();
					container.add(drawBottomButton).align(Align.left).size(width - 30, 22);		
					drawBottomButton.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							if (deck.ownerId == NetworkManager.getInstance().connectionid) {
								if (PopupMenu.this.isVisible()) {
									drawCardMessage.entityId = deck.id;
									drawCardMessage.mode = 0;
									// The bottom index is read at click time from the current card
									// count: a deck of 52 gives position 51.
									drawCardMessage.position = (short) (deck.getNumCardsInDeck() - 1);
									drawCardMessage.flingX = 0;
									drawCardMessage.flingY = 0;
									drawCardMessage.moveToX = 0;
									drawCardMessage.moveToY = 0;
									NetworkManager.getInstance().client.sendTCP(drawCardMessage);
									hide();
								}
							}
						}
					});
					
					TextButton scatterFaceDownButton = new TextButton("Scatter Cards [Face Down]", game.skin);
					container.row();
					container.add(scatterFaceDownButton).align(Align.left).size(width - 30, 22);		
					scatterFaceDownButton.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							if (deck.ownerId == NetworkManager.getInstance().connectionid) {
								if (PopupMenu.this.isVisible()) {
									scatterMessage.entityId = deck.id;
									scatterMessage.mode = 0;
									// The scatter starts from the deck's current position, read
									// when the button is clicked.
									scatterMessage.startX = deck.getX();
									scatterMessage.startY = deck.getY();
									NetworkManager.getInstance().client.sendTCP(scatterMessage);
									hide();
								}
							}
						}
					});
					
					TextButton scatterFaceUpButton = new TextButton("Scatter Cards [Face Up]", game.skin);
					container.row();
					container.add(scatterFaceUpButton).align(Align.left).size(width - 30, 22);		
					scatterFaceUpButton.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							if (deck.ownerId == NetworkManager.getInstance().connectionid) {
								if (PopupMenu.this.isVisible()) {
									scatterMessage.entityId = deck.id;
									scatterMessage.mode = 1;
									scatterMessage.startX = deck.getX();
									scatterMessage.startY = deck.getY();
									NetworkManager.getInstance().client.sendTCP(scatterMessage);
									hide();
								}								
							}
						}
					});
					
				}
			}
			break;
		case CARD:
			if (actor != null && actor instanceof Card) {
				
				// Each flag starts true and is cleared by an owned card that breaks it; cards held
				// in another player's hand clear neither.
				boolean isAllInHand = true;
				boolean isAllNotInHand = true;
				short what = -1;
				int cardCount = 0;
				int itemCount = 0;
				
				// Only cards owned by this connection are counted, while items are counted
				// whatever their owner. Example: three owned cards, two in this player's hand and
				// one on the table: the table card clears isAllInHand, a hand card clears
				// isAllNotInHand, so neither hand button is offered.
				if (screen.selectedGroup != null && screen.selectedGroup.size > 0) {
					Entity entity;
					for (int eid : screen.selectedGroup) {
						entity = screen.entityMap.get(eid);
						if (entity instanceof Item) {
							itemCount++;
						} else if (entity != null && entity instanceof Card) {
							if (entity.ownerId == NetworkManager.getInstance().connectionid) {
								if (((Card) entity).handOwnerId == -1) {
									isAllInHand = false;
								} else if (((Card) entity).handOwnerId == NetworkManager.getInstance().connectionid) {
									isAllNotInHand = false;
								}
								cardCount++;
							}
						}
					}
					
					// Both flags stay true when no owned card cleared them; this pair of checks
					// keeps at most one true, with isAllInHand taking priority.
					if (isAllInHand) {
						isAllNotInHand = false;
					}
					if (isAllNotInHand) {
						isAllInHand = false;
					}
					
					// 0: only cards selected, 1: only items selected
					if (cardCount == screen.selectedGroup.size) {
						what = 0;
					} else if (itemCount == screen.selectedGroup.size) {
						what = 1;
					} else {
						what = -1;
					}
				}
				
				// what stays -1 for a null or empty selection; any value other than 0, including
				// an all-item selection, hides the menu here.
				switch (what) {
				case 0:
					TextButton flipButton = new TextButton("Flip", game.skin);
					container.row();
					container.add(flipButton).align(Align.left).size(width - 30, 22);			
					flipButton.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							if (isVisible()) {
								if (screen.selectedGroup != null && screen.selectedGroup.size > 0) {
									// Both arrays take the full selection size, and i advances for
									// every selected id, so slots for skipped entities keep the
									// default 0.
									game.groupFlipMessage.entityIds = new int[screen.selectedGroup.size];
									game.groupFlipMessage.modes = new short[screen.selectedGroup.size];
									Entity entity;
									int i = 0;
									for (int eid : screen.selectedGroup) {
										entity = screen.entityMap.get(eid);
										if (entity != null && entity instanceof Card) {
											if (entity.ownerId == NetworkManager.getInstance().connectionid) {
												game.groupFlipMessage.entityIds[i] = entity.id;
												// Toggles face down and up. A card in any other
												// mode leaves its slot at 0.
												if (((Card) entity).getMode() == Card.BACK) {
													game.groupFlipMessage.modes[i] = Card.FRONT;
												} else if (((Card) entity).getMode() == Card.FRONT) {
													game.groupFlipMessage.modes[i] = Card.BACK;
												}
											}
										}
										// Incremented outside the ownership checks so array slots
										// stay aligned with the selection's iteration order.
										i++;
									}
									// Sent even when some slots were skipped; those slots hold 0
									// in both arrays.
									NetworkManager.getInstance().client.sendTCP(game.groupFlipMessage);
								}
								hide();
							}
						}
					});	
					
					TextButton returnBottomButton = new TextButton("Return to Deck [Bottom]", game.skin);
					container.row();
					container.add(returnBottomButton).align(Align.left).size(width - 30, 22);			
					returnBottomButton.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							if (isVisible()) {
								if (screen.selectedGroup != null && screen.selectedGroup.size > 0) {
									game.returnToPackMessage.entityIds = new int[screen.selectedGroup.size];
									game.returnToPackMessage.deckIds = new int[screen.selectedGroup.size];
									// Position 2 is used for the bottom of the deck and 0 for the
									// top, as the two return buttons show.
									game.returnToPackMessage.position = 2;
									
									Entity entity;
									int i = 0;
									for (int eid : screen.selectedGroup) {
										entity = screen.entityMap.get(eid);
										if (entity != null && entity instanceof Card) {
											if (entity.ownerId == NetworkManager.getInstance().connectionid) {
												game.returnToPackMessage.entityIds[i] = entity.id;
												// Each card is returned to the deck it references,
												// so one message can send cards back to different
												// decks.
												game.returnToPackMessage.deckIds[i] = ((Card) entity).deck.id;
											}
										}
										i++;
									}
									NetworkManager.getInstance().client.sendTCP(game.returnToPackMessage);
								}
								hide();
							}
						}
					});
					

					TextButton returnTopButton = new TextButton("Return to Deck [Top]", game.skin);
					container.row();
					container.add(returnTopButton).align(Align.left).size(width - 30, 22);			
					returnTopButton.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							if (isVisible()) {
								if (screen.selectedGroup != null && screen.selectedGroup.size > 0) {
									game.returnToPackMessage.entityIds = new int[screen.selectedGroup.size];
									game.returnToPackMessage.deckIds = new int[screen.selectedGroup.size];
									// Same as the bottom button except for position 0, the top of
									// the deck.
									game.returnToPackMessage.position = 0;
									
									Entity entity;
									int i = 0;
									for (int eid : screen.selectedGroup) {
										entity = screen.entityMap.get(eid);
										if (entity != null && entity instanceof Card) {
											if (entity.ownerId == NetworkManager.getInstance().connectionid) {
												game.returnToPackMessage.entityIds[i] = entity.id;
												game.returnToPackMessage.deckIds[i] = ((Card) entity).deck.id;
											}
										}
										i++;
									}
									NetworkManager.getInstance().client.sendTCP(game.returnToPackMessage);
								}
								hide();
							}
						}
					});	
					
					// Offered only when no owned selected card is in this player's hand, per the
					// flags computed above.
					if (isAllNotInHand) {
						TextButton addToHandButton = new TextButton("Add to Hand", game.skin);
						container.row();
						container.add(addToHandButton).align(Align.left).size(width - 30, 22);			
						addToHandButton.addListener(new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								if (isVisible()) {
									if (screen.selectedGroup != null && screen.selectedGroup.size > 0) {
										game.modifyMessage.entityIds = new int[screen.selectedGroup.size];
										// Mode 0 asks to add to the hand; the remove and play
										// buttons send mode 1 and 2 on the same message.
										game.modifyMessage.mode = 0;
										boolean valid = true;
										
										Entity entity;
										int i = 0;
										for (int eid : screen.selectedGroup) {
											entity = screen.entityMap.get(eid);
											if (entity != null && entity instanceof Card) {
												if (entity.ownerId == NetworkManager.getInstance().connectionid) {
													// The selection is checked again at click time; one
													// owned card already in a hand stops the loop and
													// nothing is sent.
													if (((Card) entity).handOwnerId == -1) {
														game.modifyMessage.entityIds[i] = entity.id;
													} else {
														valid = false;
														break;
													}													
												} 
											}
											i++;
										}
										if (valid) {
											NetworkManager.getInstance().client.sendTCP(game.modifyMessage);
										} else {
											// The failure is only printed to standard output; the
											// menu still hides.
											System.out.println("cant add to hand");
										}
									}								
									hide();
								}
							}
						});	
					}
					
					// Remove and Play need every owned selected card to be in this player's hand.
					if (isAllInHand) {
						TextButton removeFromHandButton = new TextButton("Remove from Hand", game.skin);
						container.row();
						container.add(removeFromHandButton).align(Align.left).size(width - 30, 22);			
						removeFromHandButton.addListener(new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								if (isVisible()) {
									if (screen.selectedGroup != null && screen.selectedGroup.size > 0) {
										game.modifyMessage.entityIds = new int[screen.selectedGroup.size];
										game.modifyMessage.mode = 1;
										boolean valid = true;
										
										Entity entity;
										int i = 0;
										for (int eid : screen.selectedGroup) {
											entity = screen.entityMap.get(eid);
											if (entity != null && entity instanceof Card) {
												if (entity.ownerId == NetworkManager.getInstance().connectionid) {
													// A card held by nobody or by another player marks
													// the request invalid, so a partly changed selection
													// is not sent.
													if (((Card) entity).handOwnerId == NetworkManager.getInstance().connectionid) {
														game.modifyMessage.entityIds[i] = entity.id;
													} else {
														valid = false;
														break;
													}													
												} 
											}
											i++;
										}
										if (valid) {
											NetworkManager.getInstance().client.sendTCP(game.modifyMessage);
										} else {
											System.out.println("cant remove from hand");
										}
									}								
									hide();
								}							
							}
						});
						
						TextButton playButton = new TextButton("Play", game.skin);
						container.row();
						container.add(playButton).align(Align.left).size(width - 30, 22);			
						playButton.addListener(new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								if (isVisible()) {
									if (screen.selectedGroup != null && screen.selectedGroup.size > 0) {
										game.modifyMessage.entityIds = new int[screen.selectedGroup.size];
										game.modifyMessage.mode = 2;
										boolean valid = true;
										
										Entity entity;
										int i = 0;
										for (int eid : screen.selectedGroup) {
											entity = screen.entityMap.get(eid);
											if (entity != null && entity instanceof Card) {
												if (entity.ownerId == NetworkManager.getInstance().connectionid) {
													// Play applies the same in-hand check as Remove,
													// differing only in mode 2.
													if (((Card) entity).handOwnerId == NetworkManager.getInstance().connectionid) {
														game.modifyMessage.entityIds[i] = entity.id;
													} else {
														valid = false;
														break;
													}													
												} 
											}
											i++;
										}
										if (valid) {
											NetworkManager.getInstance().client.sendTCP(game.modifyMessage);
										} else {
											System.out.println("cant play");
										}
									}								
									hide();
								}							
							}
						});
					}
					
					// Group and Organize need at least two selected entities.
					if (screen.selectedGroup != null && screen.selectedGroup.size > 1) {
						TextButton groupButton = new TextButton("Group", game.skin);
						container.row();
						container.add(groupButton).align(Align.left).size(width - 30, 22);			
						groupButton.addListener(new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								if (isVisible()) {
									game.organizeMessage.entityIds = new int[screen.selectedGroup.size];
									game.organizeMessage.mode = 0;
									// Mode 0 groups and mode 1 organizes; entityType 0 marks the
									// ids as cards and 1 as items.
									game.organizeMessage.entityType = 0;
									Entity entity;
									int i = 0;
									for (int eid : screen.selectedGroup) {
										entity = screen.entityMap.get(eid);
										if (entity != null && entity instanceof Card) {
											if (entity.ownerId == NetworkManager.getInstance().connectionid) {
												game.organizeMessage.entityIds[i] = entity.id;												
											}
										}
										i++;
									}
									NetworkManager.getInstance().client.sendTCP(game.organizeMessage);
									hide();
								}
							}
						});		
						
						TextButton organizeButton = new TextButton("Organize", game.skin);
						container.row();
						container.add(organizeButton).align(Align.left).size(width - 30, 22);			
						organizeButton.addListener(new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								if (isVisible()) {
									// Unlike the hand buttons, Group and Organize send whatever
									// owned cards they find, leaving 0 in slots for others.
									game.organizeMessage.entityIds = new int[screen.selectedGroup.size];
									game.organizeMessage.mode = 1;
									game.organizeMessage.entityType = 0;
									Entity entity;
									int i = 0;
									for (int eid : screen.selectedGroup) {
										entity = screen.entityMap.get(eid);
										if (entity != null && entity instanceof Card) {
											if (entity.ownerId == NetworkManager.getInstance().connectionid) {
												game.organizeMessage.entityIds[i] = entity.id;												
											}
										}
										i++;
									}
									NetworkManager.getInstance().client.sendTCP(game.organizeMessage);
									hide();
								}
							}
						});		
					}
					
					break;
					default:
						setVisible(false);
						break;
				}
			}
			break;
		case ITEM:
			if (actor != null && actor instanceof Item) {
				
				// Here both counts include only owned entities, so any unowned item in the
				// selection makes what -1 and hides the menu.
				short what = -1;
				int cardCount = 0;
				int itemCount = 0;
				
				if (screen.selectedGroup != null && screen.selectedGroup.size > 0) {
					Entity entity;
					for (int eid : screen.selectedGroup) {
						entity = screen.entityMap.get(eid);
						if (entity instanceof Item) {
							if (entity.ownerId == NetworkManager.getInstance().connectionid) {
								itemCount++;
							}
						} else if (entity != null && entity instanceof Card) {
							if (entity.ownerId == NetworkManager.getInstance().connectionid) {
								cardCount++;
							}
						}
					}
					
					// 0: only cards selected, 1: only items selected
					if (cardCount == screen.selectedGroup.size) {
						what = 0;
					} else if (itemCount == screen.selectedGroup.size) {
						what = 1;
					} else {
						what = -1;
					}
				}
				
				switch (what) {
				// Only an all-owned-item selection gets buttons; what 0 falls to the default and
				// hides the menu.
				case 1:
					TextButton removeButton = new TextButton("Remove", game.skin);
					container.row();
					container.add(removeButton).align(Align.left).size(width - 30, 22);			
					removeButton.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							if (isVisible()) {
								if (screen.selectedGroup != null && screen.selectedGroup.size > 0) {
									// The array is sized to the whole selection; slots for
									// entities that are not owned items stay 0.
									game.removeItemMessage.entityIds = new int[screen.selectedGroup.size];
									Entity entity;
									int i = 0;
									for (int eid : screen.selectedGroup) {
										entity = screen.entityMap.get(eid);
										if (entity != null && entity instanceof Item) {
											if (entity.ownerId == NetworkManager.getInstance().connectionid) {
												game.removeItemMessage.entityIds[i] = entity.id;
											}
										}
										i++;
									}
									NetworkManager.getInstance().client.sendTCP(game.removeItemMessage);
								}
								hide();
							}
						}
					});	
					
					// The group button again needs two or more selected items.
					if (screen.selectedGroup.size > 1) {
						TextButton groupButton = new TextButton("Group", game.skin);
						container.row();
						container.add(groupButton).align(Align.left).size(width - 30, 22);			
						groupButton.addListener(new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								if (isVisible()) {
									game.organizeMessage.entityIds = new int[screen.selectedGroup.size];
									game.organizeMessage.mode = 0;
									// entityType 1 tells the receiver the ids are items, with mode
									// 0 for grouping.
									game.organizeMessage.entityType = 1;
									Entity entity;
									int i = 0;
									for (int eid : screen.selectedGroup) {
										entity = screen.entityMap.get(eid);
										if (entity != null && entity instanceof Item) {
											if (entity.ownerId == NetworkManager.getInstance().connectionid) {
												game.organizeMessage.entityIds[i] = entity.id;												
											}
										}
										i++;
									}
									NetworkManager.getInstance().client.sendTCP(game.organizeMessage);
									hide();
								}
							}
						});		
					}
					
					break;
					default:
						setVisible(false);
						break;
				}
			}
			break;
		}
		// Animates the group's alpha to fully opaque over 0.2 seconds; it is added even when a
		// branch above hid the menu.
		addAction(Actions.fadeIn(0.2f));
	}

	/**
	 * Hides the context menu
	 */
	public void hide() {
		// Clearing actions stops a fade still in progress, so it does not keep running on the
		// hidden group.
		setVisible(false);
		clearActions();
	}
	
	public void dispose() {
		// Removes the scroll pane's content and the table's buttons with their listeners.
		scrollPane.clear();
		container.clear();
		
		// After this the draw and scatter buttons would have no message to fill, so the menu is
		// not meant to be shown again.
		drawCardMessage = null;
		scatterMessage = null;
	}

}
