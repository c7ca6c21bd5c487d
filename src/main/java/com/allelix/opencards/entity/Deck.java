/*
 * Shows a draw pile of card backs on the game table, turns the owner's drag, tap and fling
 * gestures into network messages, and builds cards from draw, take and scatter messages. The pile
 * is a child group of back images, so its child count is the number of cards left, and the empty
 * image shows once it reaches zero. Drag and fling act only when this client's connection id
 * equals ownerId, which select sets and deselect resets to -1. In MOVE mode the owner drags the
 * pile and a DragMessage goes out on release; in DEAL mode a fling sends a DrawCardMessage. Cards
 * come from cardFactory and are moved into the screen's own card group.
 */
package com.allelix.opencards.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.allelix.opencards.Game;
import com.allelix.opencards.net.NetworkManager;
import com.allelix.opencards.net.messages.DragMessage;
import com.allelix.opencards.net.messages.DrawCardMessage;
import com.allelix.opencards.net.messages.ScatterMessage;
import com.allelix.opencards.net.messages.TakeCardMessage;
import com.allelix.opencards.screens.GameScreen;
import com.allelix.opencards.ui.game.PopupMenu;
import com.allelix.opencards.ui.game.TipPane;

public class Deck extends Entity {

	public static final int MOVE = 0;
	public static final int DEAL = 1;

	private GameScreen screen;
	private Game game;
	
	/**
	 * Public and read by the listeners on every gesture, so a change from outside takes effect on
	 * the next drag or fling.
	 */
	public int mode;

	public Group cardGroup;
	private TextureRegion backRegion;

	/**
	 * Upper bound for card values accepted by returnCard; the constructor replaces this default
	 * with its argument.
	 */
	private int maxCards = 54;

	public CardFactory cardFactory;
	/**
	 * One message is reused for every drag: dragStart fills the start coordinates, and dragStop
	 * fills the end coordinates and sends it.
	 */
	private DragMessage dragMessage;
	/**
	 * Reused for each fling, which rewrites its id, mode, position, fling and target fields before
	 * sending.
	 */
	public DrawCardMessage drawCardMessage;
	
	public Image selectImage;
	public Image emptyImage;
	public Label ownerLabel;
	public Label modeLabel;

	public Deck(final Game game, GameScreen screen, int maxCards) {
		super();

		this.game = game;
		this.maxCards = maxCards;

		//this shallnot change
		id = 0;

		// The factory receives this deck and maxCards and supplies the Card objects handed out by
		// drawCard, takeCard and scatterCards.
		cardFactory = new CardFactory(game, screen, this, maxCards);
		dragMessage = new DragMessage();
		dragMessage.entityId = id;
		drawCardMessage = new DrawCardMessage();
		drawCardMessage.entityId = id;

		// The empty outline and the selection frame share the offset (-21,-22), so both sit around
		// the pile at the same spot.
		emptyImage = new Image(game.atlas.findRegion("deckempty"));
		emptyImage.setPosition(-21, -22);
		emptyImage.setVisible(false);
		addActor(emptyImage);
		
		selectImage = new Image(game.atlas.findRegion("deckselect"));
		selectImage.setPosition(-21, -22);
		selectImage.setVisible(false);
		addActor(selectImage);

		ownerLabel = new Label("Test", game.skin);
		ownerLabel.setFontScale(0.6f);
		ownerLabel.setPosition(10, -ownerLabel.getHeight());
		ownerLabel.setVisible(false);
		addActor(ownerLabel);

		modeLabel = new Label("Move Mode", game.skin);
		modeLabel.setFontScale(0.9f);
		// The mode label's y is the owner label's y minus its own height plus 10, so it sits just
		// under the owner label and overlaps it by 10.
		modeLabel.setPosition(-10, ownerLabel.getY() - modeLabel.getHeight() + 10);
		modeLabel.setVisible(false);
		addActor(modeLabel);

		cardGroup = new Group();
        // Deck and cardGroup get the same 62x82 size, which drag uses both to center the pile on
        // the pointer and to keep it on screen.
        cardGroup.setSize(62, 82);
        setSize(62, 82);
        setTouchable(Touchable.enabled);
        cardGroup.setTouchable(Touchable.enabled);
        this.screen = screen;
        addActor(cardGroup);

        mode = MOVE;

		backRegion = game.atlas.findRegion("backcard");
		// Must run before the listeners are added, because clear() inside initDeck also removes
		// cardGroup's listeners.
		initDeck(maxCards);

		cardGroup.addListener(new DragListener() {
			public void dragStart (InputEvent event, float x, float y, int pointer) {
				// Only the owner, in MOVE mode and with cards left, starts a move; taking keyboard
				// focus and clearing other selections makes this deck the active one.
				if (mode == MOVE && cardGroup.getChildren().size > 0 && ownerId == NetworkManager.getInstance().connectionid) {
					screen.stage.setKeyboardFocus(Deck.this);
					screen.clearAllSelected();
					dragMessage.startX = getX();
					dragMessage.startY = getY();
				}
			}
			// Sends once per drag, after release, carrying both the start and the end position.
			public void dragStop (InputEvent event, float x, float y, int pointer) {
				if (mode == MOVE && cardGroup.getChildren().size > 0 && ownerId == NetworkManager.getInstance().connectionid) {
					dragMessage.endX = getX();
					dragMessage.endY = getY();
					NetworkManager.getInstance().client.sendTCP(dragMessage);
					if (!game.mute) game.flipSound.play();
				}
			}
			// x and y are relative to cardGroup, so subtracting half the size puts the pile's
			// center under the pointer; a deck at (100,100) with the pointer at local (40,50)
			// moves to (109,109).
			public void drag (InputEvent event, float x, float y, int pointer) {
				if (ownerId == NetworkManager.getInstance().connectionid) {
					screen.menu.hide();
					if (mode == MOVE && cardGroup.getChildren().size > 0) {
						setPosition(
								getX() - getWidth() / 2 + x, 
								getY() - getHeight() / 2 + y);
					}

					// Clamping runs for the owner even when no move happened; with an 800 pixel
					// wide window the largest x is 738.
					if (getX() < 0) setX(0);
					if (getX() > Gdx.graphics.getWidth()-getWidth()) setX(Gdx.graphics.getWidth() - getWidth());
					if (getY() < 0) setY(0);
					if (getY() > Gdx.graphics.getHeight()-getHeight()) setY(Gdx.graphics.getHeight() - getHeight());
				}
			}
		});

		// The arguments are a tap square half-size of 20, a tap count interval of 0.4 s, a
		// long-press time of 1.1 s and a fling delay of 0.02 s.
		cardGroup.addListener(new ActorGestureListener(20, .4f, 1.1f, 0.02f) {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				if (ownerId == NetworkManager.getInstance().connectionid || ownerId == -1) {
					// An unowned deck is not taken locally: a selection request with select true
					// is sent for this id, and ownerId changes only when select is called.
					if (ownerId == -1) {
						game.selectionMessage.entityId = id;
						game.selectionMessage.select = true;
						NetworkManager.getInstance().client.sendTCP(game.selectionMessage);
					}
					screen.stage.setKeyboardFocus(Deck.this);
					screen.clearAllSelected();
					// The right button opens the deck popup menu at the pile and hides the tips;
					// the left button hides the menu and shows the deck tip when tips are on. Both
					// need cards left.
					if (button == Buttons.RIGHT && cardGroup.getChildren().size > 0) {
						screen.menu.show(getX(), getY(), PopupMenu.DECK, Deck.this);
						if (game.tips) screen.tipPane.hide();
					} else if (button == Buttons.LEFT && cardGroup.getChildren().size > 0) {
						screen.menu.hide();
						if (game.tips) 	screen.tipPane.show(getX(), getY(), TipPane.DECK, Deck.this);
					}
				}
			}

			@Override
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				if (ownerId == NetworkManager.getInstance().connectionid) {
					screen.clearAllSelected();
					screen.menu.hide();
					// Dividing by 5 turns fling velocity into a distance, so a 1000 px/s fling
					// becomes a 200 px move in drawCard; zero moveTo values keep drawCard out of
					// its moveTo branch.
					if (mode == DEAL && cardGroup.getChildren().size > 0) {
						drawCardMessage.entityId = id;
						drawCardMessage.mode = 0;
						drawCardMessage.position = 0;
						drawCardMessage.flingX = velocityX / 5;
						drawCardMessage.flingY = velocityY / 5;
						drawCardMessage.moveToX = 0;
						drawCardMessage.moveToY = 0;
						NetworkManager.getInstance().client.sendTCP(drawCardMessage);
					}
				}
			}
		});
	}

	/**
	 * Each back image is shifted 0.1 down-left of the one before, which gives the pile visible
	 * thickness; with 54 cards the last sits at -5.3. The offsets add the deck's position, which
	 * is (0,0) during construction.
	 */
	public void initDeck(int amount) {
		cardGroup.clear();
		for(int i = 0; i < amount; i++) {
			Image img = new Image(backRegion);
			img.setPosition(getX() - (float)i / 10, getY() - (float)i / 10);
			cardGroup.addActor(img);
		}
	}

	public int getNumCardsInDeck() {
		return cardGroup.getChildren().size;
	}

	public void returnCard(int card, int position) {
		// Values outside 0 to maxCards-1 are ignored; otherwise the value only gates the call,
		// since every returned card is a plain back.
		if (card >= 0 && card < maxCards) {
			emptyImage.setVisible(false);
			// Positions 0 and 2 both insert a back at child index 0, offset one step past the
			// current size; with 3 backs the new one sits at (-0.4,-0.4).
			if (position == 0) {
				Image img = new Image(backRegion);
				img.setPosition(
						(float)-(cardGroup.getChildren().size + 1) / 10, 
						(float)-(cardGroup.getChildren().size + 1) / 10);
				cardGroup.addActorAt(0, img);
			}
			if (position == 2) {			
				Image img = new Image(backRegion);
				img.setPosition(
						(float)-(cardGroup.getChildren().size + 1) / 10,
						(float)-(cardGroup.getChildren().size + 1) / 10);
				cardGroup.addActorAt(0, img);
			}
		}
	}

	public Card drawCard(DrawCardMessage dcm) {
		// Returns null when the pile is empty or when position is not a valid child index.
		if (cardGroup.getChildren().size > 0 && dcm.position >= 0 && dcm.position < cardGroup.getChildren().size) {
			Card c = cardFactory.getCard(dcm.cardValue);
			c.setMode(dcm.mode);
			c.setPosition(getX(),  getY());
			c.setZIndex(9999);
			// When moveToX and moveToY are both non-zero, the card slides so its center lands
			// there, e.g. (200,300) gives (169,259); otherwise, when both fling values are
			// non-zero, it moves by them; otherwise it nudges (10,10) for position 0 and (-15,-15)
			// for any other position.
			c.clearActions();

			//move calculation
			if (dcm.moveToX != 0 && dcm.moveToY != 0)
				c.addAction(Actions.moveTo(dcm.moveToX - getWidth() / 2, dcm.moveToY - getHeight() / 2, 1, Interpolation.sineOut));
			else if (dcm.flingX != 0 && dcm.flingY != 0)
				c.addAction(Actions.moveBy(dcm.flingX, dcm.flingY, 1, Interpolation.sineOut));
			else {
				if (dcm.position == 0)
					c.addAction(Actions.moveBy(10, 10, 0.5f, Interpolation.sineOut));
				else c.addAction(Actions.moveBy(-15, -15, 0.5f, Interpolation.sineOut));
			}

			screen.cardGroup.addActor(c);
			// Removes the back at the drawn position, so the pile shrinks by one on each draw.
			Actor a = cardGroup.getChildren().get(dcm.position);
			if (a != null) {
				cardGroup.removeActor(a);
			}
			if (cardGroup.getChildren().size == 0) emptyImage.setVisible(true);
			else emptyImage.setVisible(false);

			return c;
		} else return null;
	}

	/**
	 * Always removes child index 0, the same index where returnCard inserts backs, and returns
	 * null on an empty pile.
	 */
	public Card takeCard(TakeCardMessage tcm) {
		if (cardGroup.getChildren().size > 0) {
			Card c = cardFactory.getCard(tcm.cardValue);

			// Only the client that took the card sees it face up; everyone else sees its back.
			if (tcm.ownerId == NetworkManager.getInstance().connectionid) c.setMode(Card.FRONT);
			else c.setMode(Card.BACK);

			c.setPosition(getX(),  getY());
			c.toFront();
			c.clearActions();
			// A fixed half-second nudge of (10,10) moves the taken card off the pile.
			c.addAction(Actions.moveBy(10, 10, 0.5f, Interpolation.sineOut));

			screen.cardGroup.addActor(c);
			Actor a = cardGroup.getChildren().get(0);
			if (a != null) {
				cardGroup.removeActor(a);
			}
			if (cardGroup.getChildren().size == 0) emptyImage.setVisible(true);
			else emptyImage.setVisible(false);

			return c;
		} else return null;
	}

	/**
	 * Reads ids and end points from cardEntityIds, endXs and endYs at the same index as
	 * cardValues, so those arrays need at least as many entries. Each card is also registered in
	 * the screen's entityMap under its id.
	 */
	public void scatterCards(ScatterMessage sm) {
		if (cardGroup.getChildren().size > 0) {
			for(int i = 0; i < sm.cardValues.length; i++) {
				Card c = cardFactory.getCard(sm.cardValues[i]);
				c.id = sm.cardEntityIds[i];
				c.setMode(sm.mode);
				c.setPosition(sm.startX,  sm.startY);
				c.setZIndex(9999);
				c.clearActions();

				c.addAction(Actions.moveTo(sm.endXs[i], sm.endYs[i], 0.5f, Interpolation.sineOut));
				screen.cardGroup.addActor(c);
				screen.entityMap.put(c.id, c);
			}

			// Only the backs go; the deck's tap and drag listeners stay for the cards returned later.
			cardGroup.clearChildren();

			emptyImage.setVisible(true);
		}
	}

	@SuppressWarnings("unused")
	private String getCardValue(int card) {
		String suit = "";
		int offset = 0;
		if (card >= 0 && card <= 12) {
			offset = 0;
			suit = "D";
		} else if (card >= 13 && card <= 25) {
			offset = 13;
			suit = "C";
		} else if (card >= 26 && card <= 38) {
			offset = 26;
			suit = "H";
		} else if (card >= 39 && card <= 51) {
			offset = 39;
			suit = "S";
		}

		int tmp = card - offset + 2;
		String val = "";

		if (tmp >= 2 && tmp <= 10) {
			val = tmp + "";
		} else if (tmp == 11) {
			val = "J";
		} else if (tmp == 12) {
			val = "Q";
		} else if (tmp == 13) {
			val = "K";
		} else if (tmp == 14) {
			val = "A";
		}

		return val + suit;
	}

	@Override
	public void select(int owner, String n) {
		ownerId = owner;
		selectImage.setVisible(true);
		ownerName = n;
		ownerLabel.setText(ownerName);
		ownerLabel.setVisible(true);
		if (owner == NetworkManager.getInstance().connectionid)
			modeLabel.setVisible(true);
		Player p = screen.playerMap.get(ownerId);
		if (p != null) selectImage.setColor(p.color);
	}

	@Override
	public void deselect() {
		// -1 marks the deck as unowned, which the tap handler treats as a cue to send a selection
		// request.
		ownerId = -1;
		selectImage.setVisible(false);
		ownerLabel.setText("");
		ownerLabel.setVisible(false);
		modeLabel.setVisible(false);
	}

	@Override
	public void dispose() {
		cardGroup.clear();
		backRegion = null;
		if (cardFactory != null)
			cardFactory.dispose();
		cardFactory = null;
		dragMessage = null;
		drawCardMessage = null;

		selectImage = null;
		emptyImage = null;
		ownerLabel = null;
	}
}
