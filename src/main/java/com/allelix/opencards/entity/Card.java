/*
 * Builds a playing-card actor that draws a back or front face, value labels in the suit colour, a
 * selection outline, an owner name and a hand marker, and turns pointer input into network
 * messages. During construction, setupCard maps the index 0–53 to a face and labels, and setMode
 * then chooses which face is shown. The drag, fling and tap handlers act on the screen's selected
 * group. They move actors locally at once and send group or selection messages through the shared
 * NetworkManager client, reusing message objects held on Game. select and deselect apply ownership
 * changes, and draw both feeds rubber-band selection and keeps the card on screen.
 */
package com.allelix.opencards.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.allelix.opencards.Game;
import com.allelix.opencards.net.NetworkManager;
import com.allelix.opencards.screens.GameScreen;
import com.allelix.opencards.ui.game.PopupMenu;

public class Card extends Entity {
	/**
	 * Values passed to setMode; any other value hides both faces.
	 */
	public static final int BACK = 0;
	public static final int FRONT = 1;
	
	private TextureRegion baseRegion;
	private TextureRegion backRegion;
	
	public Image selectImage;
	
	public Image baseBackImage;
	public Image baseImage;
	public Image handImage;
	
	public Label valueLabel1;
	public Label valueLabel2;
	public Label ownerLabel;

	private Game game;
	
	public int cardValue;
	
	/**
	 * Id of the player whose hand holds this card, or -1 when none; tap and box selection ignore
	 * the card when another player's id is set here.
	 */
	public int handOwnerId = -1;
	
	private String cardValueString;
	
	/**
	 * Black by default; setupCard overwrites it for suited cards.
	 */
	private Color color = Color.BLACK;
	
	private int mode;

	private GameScreen screen;
	
	public String cardValueName;
	public String cardSuitName;
	public String cardName;
	
	public Deck deck;
	
	public int getMode() {
		return mode;
	}
	
	/**
	 * Hides every face element first so only the chosen face shows afterwards; jokers (52 and 53)
	 * keep their value labels hidden because they carry no rank.
	 */
	public void setMode(int mode) {
		baseBackImage.setVisible(false);
		baseImage.setVisible(false);
		valueLabel1.setVisible(false);
		valueLabel2.setVisible(false);
		this.mode = mode;
		if (mode == BACK) {
			baseBackImage.setVisible(true);
		} else if (mode == FRONT) {
			baseImage.setVisible(true);
			if (cardValue != 52 && cardValue != 53) {
				valueLabel1.setVisible(true);
				valueLabel2.setVisible(true);
			}
		}
		
	}
	
	public Card(Game game, final GameScreen gameScreen, Deck deck, final int card) {
		this.deck = deck;
		this.cardValue = card;
		this.screen = gameScreen;
		// The size must be set before setupCard, which places the value labels from getWidth and
		// getHeight: with a height of 82 the top label sits at y 57.
		this.setSize(62f, 82f);
		this.game = game;
		
		backRegion = game.atlas.findRegion("backcard");
		
		selectImage = new Image(game.atlas.findRegion("select"));
		// Negative offset so the outline surrounds the card.
		selectImage.setPosition(-9f, -10f);
		selectImage.setVisible(false);
		
		setupCard(card);

		
		ownerLabel = new Label("Test", game.skin);
		ownerLabel.setFontScale(0.6f);
		ownerLabel.setPosition(10, -ownerLabel.getHeight());
		ownerLabel.setVisible(false);
		
		handImage = new Image(game.atlas.findRegion("hand"));
		// handImage is positioned from selectImage's height, so selectImage must be created first.
		handImage.setPosition(23f, selectImage.getHeight() - 23f);
		handImage.setVisible(false);

		
		// Children draw in the order added, so the outline, owner label and hand marker sit
		// beneath the faces, and the value labels draw on top.
		this.addActor(selectImage);
		this.addActor(ownerLabel);
		
		this.addActor(handImage);
		this.addActor(baseBackImage);
		this.addActor(baseImage);
		this.addActor(valueLabel1);
		valueLabel1.setVisible(false);
		this.addActor(valueLabel2);
		valueLabel2.setVisible(false);
		
		// Both faces stay hidden until setMode is called.
		baseBackImage.setVisible(false);
		baseImage.setVisible(false);
		
		this.setTouchable(Touchable.enabled);
		
		this.addListener(new DragListener() {

			@Override
			public void dragStart(InputEvent event, float x, float y, int pointer) {
				// Only the player currently holding the selection can drag it.
				if (ownerId == NetworkManager.getInstance().connectionid) {
					screen.stage.setKeyboardFocus(Card.this);
					screen.menu.hide();
					
					if (screen.selectedGroup != null && screen.selectedGroup.size > 0) {
						// The arrays are sized to the whole selected group and indexed by position
						// in the group, so slots for entities skipped by the owner check keep
						// default values; dragStop fills the end arrays in the same iteration
						// order.
						game.groupDragMessage.entityIds = new int[screen.selectedGroup.size];
						game.groupDragMessage.startXs = new float[screen.selectedGroup.size];
						game.groupDragMessage.startYs = new float[screen.selectedGroup.size];
						game.groupDragMessage.endXs = new float[screen.selectedGroup.size];
						game.groupDragMessage.endYs = new float[screen.selectedGroup.size];
						int i = 0;
						for (int eId : screen.selectedGroup) {
							Entity e = screen.entityMap.get(eId);
							if (e != null && e.ownerId == NetworkManager.getInstance().connectionid) {
								// Stopping running actions keeps an earlier fling move from
								// fighting the drag.
								e.clearActions();
								game.groupDragMessage.entityIds[i] = e.id;
								game.groupDragMessage.startXs[i] = e.getX();
								game.groupDragMessage.startYs[i] = e.getY();
							}
							i++;
						}
					}

				}
			}

			@Override
			public void dragStop(InputEvent event, float x, float y, int pointer) {
				if (ownerId == NetworkManager.getInstance().connectionid) {
					if (screen.selectedGroup != null && screen.selectedGroup.size > 0) {
						int i = 0;
						for (int eId : screen.selectedGroup) {
							Entity e = screen.entityMap.get(eId);
							if (e != null && e.ownerId == NetworkManager.getInstance().connectionid) {
								game.groupDragMessage.endXs[i] = e.getX();
								game.groupDragMessage.endYs[i] = e.getY();
							}
							i++;
						}
					}
					// The message reuses the arrays filled in dragStart, so dragStart must have
					// run for this drag.
					NetworkManager.getInstance().client.sendTCP(game.groupDragMessage);
					if (!game.mute) {
						game.flipSound.play();
					}
				}
			}

			@Override
			public void drag(InputEvent event, float x, float y, int pointer) {
				if (ownerId == NetworkManager.getInstance().connectionid) {
					if (screen.selectedGroup != null && screen.selectedGroup.size > 0) {
						for (int eId : screen.selectedGroup) {
							Entity e = screen.entityMap.get(eId);
							if (e != null && e.ownerId == NetworkManager.getInstance().connectionid) {
								e.clearActions();
								// x and y are the pointer position inside this card, so every
								// selected entity shifts by the pointer's offset from this card's
								// centre on each event; with width 62 and pointer x 40, each one
								// moves right by 9.
								e.setPosition(e.getX() - (e.getWidth() / 2f) + x, e.getY() - (e.getHeight() / 2f) + y);
								// Keeps each dragged entity fully inside the window.
								if (e.getX() < 0) {
									e.setX(0);
								}
								if (e.getX() > Gdx.graphics.getWidth() - e.getWidth()) {
									e.setX(Gdx.graphics.getWidth() - e.getWidth());
								}
								if (e.getY() < 0) {
									e.setY(0);
								}
								if (e.getY() > Gdx.graphics.getHeight() - e.getHeight()) {
									e.setY(Gdx.graphics.getHeight() - e.getHeight());
								}
							}
						}
					}

				}
			}
		});
		
		// libGDX gesture settings: 20-pixel half tap square, 0.4 s tap count interval, 1.1 s long
		// press, 0.02 s maximum fling delay.
		this.addListener(new ActorGestureListener(20f, 0.4f, 1.1f, 0.02f) {
			@Override
			public void fling(InputEvent event, final float velocityX, final float velocityY, int button) {
				if (ownerId == NetworkManager.getInstance().connectionid) {
					screen.stage.setKeyboardFocus(Card.this);
					
					if (screen.selectedGroup != null && screen.selectedGroup.size > 0) {
						// Velocity is divided by 5 to give the distance travelled: 500 pixels per
						// second becomes a 100-pixel move eased over one second.
						float amtX = velocityX / 5f;
						float amtY = velocityY / 5f;
						game.groupFlingMessage.entityIds = new int[screen.selectedGroup.size];
						game.groupFlingMessage.startXs = new float[screen.selectedGroup.size];
						game.groupFlingMessage.startYs = new float[screen.selectedGroup.size];
						game.groupFlingMessage.velocityX = amtX;
						game.groupFlingMessage.velocityY = amtY;
						int i = 0;
						for (int eId : screen.selectedGroup) {
							Entity e = screen.entityMap.get(eId);
							if (e != null && e.ownerId == NetworkManager.getInstance().connectionid) {
								e.clearActions();
								e.addAction(Actions.moveBy(amtX, amtY, 1f, Interpolation.sineOut));
								game.groupFlingMessage.entityIds[i] = e.id;
								// Start positions are read right after the action is added and
								// before it runs, so they are the positions at fling time.
								game.groupFlingMessage.startXs[i] = e.getX();
								game.groupFlingMessage.startYs[i] = e.getY();
							}
							i++;
						}

					} else {
						// With no selected group, a fling sends nothing.
						return;
					}
					
					NetworkManager.getInstance().client.sendTCP(game.groupFlingMessage);
				}
			}

			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				// Taps are ignored when another player holds the selection or has this card in
				// hand.
				if (ownerId != NetworkManager.getInstance().connectionid && ownerId != -1) {
					return;
				}
				
				if (handOwnerId != NetworkManager.getInstance().connectionid && handOwnerId != -1) {
					return;
				}
				
				screen.stage.setKeyboardFocus(Card.this);
				// The right button opens the menu on a card this player has selected; otherwise, if
				// this player owns a non-empty deck, it switches the deck to deal mode and asks for
				// a card at this position.
				if (button == Input.Buttons.RIGHT) {
					if (ownerId == NetworkManager.getInstance().connectionid && selectImage.isVisible()) {
						screen.menu.show(getX(), getY(), PopupMenu.CARD, Card.this);
						if (game.tips) {
							screen.tipPane.hide();
						}
					} else if (screen.deck != null
							&& screen.deck.ownerId == NetworkManager.getInstance().connectionid
							&& screen.deck.cardGroup.getChildren().size > 0) {
						screen.deck.mode = Deck.DEAL;
						screen.deck.modeLabel.setText("Deal Mode");
						screen.deck.drawCardMessage.entityId = screen.deck.id;
						screen.deck.drawCardMessage.mode = 0;
						screen.deck.drawCardMessage.position = 0;
						screen.deck.drawCardMessage.flingX = 0f;
						screen.deck.drawCardMessage.flingY = 0f;
						float newX = getX();
						float newY = getY();
						// The deal target is kept at least 100 pixels from every window edge: a
						// card at x 30 asks for x 100.
						if (newX < 100) {
							newX = 100;
						}
						if (newY < 100) {
							newY = 100;
						}
						if (newX > Gdx.graphics.getWidth() - 100) {
							newX = Gdx.graphics.getWidth() - 100;
						}
						if (newY > Gdx.graphics.getHeight() - 100) {
							newY = Gdx.graphics.getHeight() - 100;
						}
						
						screen.deck.drawCardMessage.moveToX = newX;
						screen.deck.drawCardMessage.moveToY = newY;
						NetworkManager.getInstance().client.sendTCP(screen.deck.drawCardMessage);
					}
				} else if (button == Input.Buttons.LEFT) {
					
					screen.clearDeckSelected();
					
					// Raises the tapped card above its siblings.
					setZIndex(9999);
					
					// With Control held, a tap requests selection of an unowned card or release of
					// one this player has selected, growing or shrinking the group; other states
					// send nothing.
					if (Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT) || Gdx.input.isKeyPressed(Input.Keys.CONTROL_RIGHT)) {
						if (ownerId == -1 && !selectImage.isVisible()) {
							game.selectionMessage.entityId = id;
							game.selectionMessage.select = true;
							NetworkManager.getInstance().client.sendTCP(game.selectionMessage);
						} else if (ownerId == NetworkManager.getInstance().connectionid && selectImage.isVisible()) {
							game.selectionMessage.entityId = id;
							game.selectionMessage.select = false;
							NetworkManager.getInstance().client.sendTCP(game.selectionMessage);
						}

					} else {
						// A plain tap on an unowned card clears the existing selection and
						// requests this card alone.
						if (ownerId == -1) {
							screen.clearAllSelected();
							game.selectionMessage.entityId = id;
							game.selectionMessage.select = true;
							NetworkManager.getInstance().client.sendTCP(game.selectionMessage);
						}
					}
					
					screen.menu.hide();


				}

			}
		});
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		// While the rubber-band box is visible, each card tests itself against it while drawing,
		// so selection follows the box frame by frame.
		if (screen.selectionBox != null && screen.selectionBox.isVisible()) {
			screen.selectionBox.entityBounds.set(this.getX(), this.getY(), this.getWidth(), this.getHeight());
			float xp = screen.selectionBox.getX();
			float yp = screen.selectionBox.getY();
			float w = screen.selectionBox.getWidth();
			float h = screen.selectionBox.getHeight();
			
			// The box's width and height go negative when it is dragged left or down; this turns
			// it into a positive rectangle, e.g. x 200 with width -50 becomes x 150 with width 50.
			if (w < 0) {
				xp = xp + w;
				w = -w;
			}
			
			if (h < 0) {
				yp = yp + h;
				h = -h;
			}
			
			screen.selectionBox.boxBounds.set(xp, yp, w, h);
			
			if (screen.selectionBox.boxBounds.overlaps(screen.selectionBox.entityBounds)) {
				// Only unowned cards outside other players' hands join; the white outline marks
				// local box selection before any owner is assigned.
				if (!selectImage.isVisible() && ownerId == -1) {
					if (handOwnerId == -1 || handOwnerId == NetworkManager.getInstance().connectionid) {
						screen.addSelected(id);
						selectImage.setColor(Color.WHITE);
						selectImage.setVisible(true);
					}
				}
			} else {
				if (selectImage.isVisible() && ownerId == -1) {
					if (handOwnerId == -1 || handOwnerId == NetworkManager.getInstance().connectionid) {
						screen.removeSelected(id);
						selectImage.setVisible(false);
					}
				}
			}
		}
		
		// Each frame the card is clamped back inside the window, which also catches positions
		// reached by fling actions.
		if (this.getX() < 0) {
			this.setX(0);
		}
		
		if (this.getX() > Gdx.graphics.getWidth() - this.getWidth()) {
			this.setX(Gdx.graphics.getWidth() - this.getWidth());
		}

		if (this.getY() < 0) {
			this.setY(0);
		}
		if (this.getY() > Gdx.graphics.getHeight() - this.getHeight()) {
			this.setY(Gdx.graphics.getHeight() - this.getHeight());
		}

	}
	
	/**
	 * Picks face art, colour and suit name from the index: 0–12, 13–25, 26–38 and 39–51 are four
	 * suits of thirteen, and 52 or 53 is a joker with empty labels.
	 */
	public void setupCard(final int card) {
		if (card >= 0 && card <= 12) {
			baseRegion = game.atlas.findRegion("dimecard");
			color = Color.RED;
			cardSuitName = "Dimes";
		} else if (card >= 13 && card <= 25) {
			baseRegion = game.atlas.findRegion("clubcard");
			color = Color.BLACK;
			cardSuitName = "Clubs";
		} else if (card >= 26 && card <= 38) {
			baseRegion = game.atlas.findRegion("heartcard");
			color = Color.RED;
			cardSuitName = "Hearts";
		} else if (card >= 39 && card <= 51) {
			baseRegion = game.atlas.findRegion("spadecard");
			color = Color.BLACK;
			cardSuitName = "Spades";
		} else if (card == 52 || card == 53) {
			baseRegion = game.atlas.findRegion("jokercard");
			cardSuitName = "Joker";
			cardValueName = "Joker";
			cardName = "Joker";
			valueLabel1 = new Label("", game.skin);
			valueLabel2 = new Label("", game.skin);
		}
		
		baseBackImage = new Image(backRegion);
		baseBackImage.setPosition(0f, 0f);
		
		baseImage = new Image(baseRegion);
		baseImage.setPosition(0f, 0f);
		
		if (card != 52 && card != 53) {
			cardValueString = getCardValue(card);
			valueLabel1 = new Label(cardValueString, game.skin);
			valueLabel2 = new Label(cardValueString, game.skin);
			valueLabel1.setPosition(5f, this.getHeight() - 25f);
			valueLabel1.setColor(color);
			// The bottom label is right-aligned with a 5-pixel margin using its own width.
			valueLabel2.setPosition(this.getWidth() - valueLabel2.getWidth() - 5f, 0f);
			valueLabel2.setColor(color);
			cardName = cardValueName + " of " + cardSuitName;
		}
	}
	
	/**
	 * Subtracts the suit's base index and adds 2, so each suit runs 2 to 14, with 11–14 as J, Q, K
	 * and A; card 30 gives 30-26+2 = 6, and card 12 gives 14, an Ace. It also sets cardValueName,
	 * which setupCard reads right after.
	 */
	private String getCardValue(int card) {
		int offset = 0;
		String val = "";

		if (card >= 0 && card <= 12) {
			offset = 0;
		} else if (card >= 13 && card <= 25) {
			offset = 13;
		} else if (card >= 26 && card <= 38) {
			offset = 26;
		} else if (card>= 39 && card <= 51) {
			offset = 39;
		}
		
		int tmp = card - offset + 2;

		if (tmp >= 2 && tmp <= 10) {
			val = tmp + "";
			cardValueName = val;
		} else if (tmp == 11) {
			val = "J";
			cardValueName = "Jack";
		} else if (tmp == 12) {
			val = "Q";
			cardValueName = "Queen";
		} else if (tmp == 13) {
			val = "K";
			cardValueName = "King";
		} else if (tmp == 14) {
			val = "A";
			cardValueName = "Ace";
		}
		return val;
	}
	
	@Override
	public void select(int owner, String ownerName) {
		this.ownerId = owner;
		this.ownerName = ownerName;
		this.ownerLabel.setText(ownerName);
		this.ownerLabel.setVisible(true);
		this.selectImage.setVisible(true);
		// For the local owner, the id is removed and then added to the screen's selected group, so
		// it ends up there whether or not it was present before.
		if (ownerId == NetworkManager.getInstance().connectionid) {
			screen.removeSelected(id);
			screen.addSelected(id);
		}
		// The outline and hand marker take the owning player's colour when that player is known.
		Player p = screen.playerMap.get(ownerId);
		if (p != null) {
			this.selectImage.setColor(p.color);
			this.handImage.setColor(p.color);
		}
	}
	
	@Override
	public void deselect() {
		// Only the local owner's group is updated, and this happens before ownerId is reset to -1.
		if (ownerId == NetworkManager.getInstance().connectionid) {
			screen.removeSelected(id);
		}
		ownerId = -1;
		selectImage.setVisible(false);
		this.ownerLabel.setText("");
		this.ownerLabel.setVisible(false);
	}
	
	@Override
	public void dispose() {
		// Drops references only; the actors stay attached as children of this group.
		baseRegion = null;
		backRegion = null;
		selectImage = null;
		baseBackImage = null;
		baseImage = null;
		handImage = null;
		valueLabel1 = null;
		valueLabel2 = null;
		ownerLabel = null;
		cardValueString = null;
		color = null;
		cardValueName = null;
		cardSuitName = null;
		cardName = null;
	}
}
