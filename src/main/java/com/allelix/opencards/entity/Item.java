/*
 * Makes a draggable, selectable table item such as a bill, chip or button, drawn from the atlas
 * region "item" plus its type number, with a highlight image tinted by its owner's color.
 * setup(type) must run before use: it builds the image, highlight and an input group and attaches
 * drag and gesture listeners to that group. Dragging, flinging and tapping act on the screen's
 * shared selection set and send group drag, fling and selection messages through the network
 * client. draw also tests the item against the screen's rubber-band selection box and keeps it
 * inside the window.
 */
package com.allelix.opencards.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.allelix.opencards.Game;
import com.allelix.opencards.net.NetworkManager;
import com.allelix.opencards.screens.GameScreen;
import com.allelix.opencards.ui.game.PopupMenu;

public class Item extends Entity {
	/**
	 * Index into the item table in setItemProps; NUM_ITEM_TYPES is its size, 16 entries numbered 0
	 * to 15.
	 */
	public int type;
	private Image image;
	private Game game;
	private GameScreen screen;
	public Image selectImage;
	public String name;
	public static final int NUM_ITEM_TYPES = 16;
	
	private Group inputGroup;
	
	public Item(Game g, GameScreen gs) {
		game = g;
		screen = gs;
		selectImage = new Image(game.atlas.findRegion("select"));
		selectImage.setPosition(-9, -10);
		selectImage.setVisible(false);
		
		// Only children take hits, so input reaches only inputGroup, whose bounds match the
		// highlight area.
		setTouchable(Touchable.childrenOnly);
	}
	
	private void setListeners() {
		inputGroup.addListener(new DragListener() {
			@Override
			public void dragStart(InputEvent event, float x, float y, int pointer) {
				// Only the local owner of this item starts a group drag; the message arrays are
				// sized to the whole selection and filled by position in iteration order.
				if (ownerId == NetworkManager.getInstance().connectionid) {
					screen.menu.hide();
					
					if (screen.selectedGroup != null && screen.selectedGroup.size > 0) {
						game.groupDragMessage.entityIds = new int[screen.selectedGroup.size];
						game.groupDragMessage.startXs = new float[screen.selectedGroup.size];
						game.groupDragMessage.startYs = new float[screen.selectedGroup.size];
						game.groupDragMessage.endXs = new float[screen.selectedGroup.size];
						game.groupDragMessage.endYs = new float[screen.selectedGroup.size];
						int i = 0;
						for (int eid : screen.selectedGroup) {
							Entity e = screen.entityMap.get(eid);
							if (e != null) {
								if (e.ownerId == NetworkManager.getInstance().connectionid) {
									e.clearActions();
									game.groupDragMessage.entityIds[i] = e.id;
									game.groupDragMessage.startXs[i] = e.getX();
									game.groupDragMessage.startYs[i] = e.getY();
								}
							}
							// The index advances even for missing or foreign entities, so
							// positions stay aligned with the selection's order for dragStop.
							i++;
						}
					}
				}
			}
			
			@Override
			public void dragStop(InputEvent event, float x, float y, int pointer) {
				if (ownerId == NetworkManager.getInstance().connectionid) {
					// End positions go into the same slots dragStart filled, which needs the
					// selection to keep its order and size between start and stop.
					if (screen.selectedGroup != null && screen.selectedGroup.size > 0) {
						int i = 0;
						for (int eid : screen.selectedGroup) {
							Entity e = screen.entityMap.get(eid);
							if (e != null) {
								if (e.ownerId == NetworkManager.getInstance().connectionid) {
									game.groupDragMessage.endXs[i] = e.getX();
									game.groupDragMessage.endYs[i] = e.getY();
								}
							}
							i++;
						}
					}
					NetworkManager.getInstance().client.sendTCP(game.groupDragMessage);
					if (!game.mute) {
						game.flipSound.play();
					}
				}
			}
			
			@Override
			public void drag(InputEvent event, float x, float y, int pointer) {
				if (screen.selectedGroup != null && screen.selectedGroup.size > 0) {
					
					for (int eid : screen.selectedGroup) {
						Entity e = screen.entityMap.get(eid);
						if (e != null) {
							if (e.ownerId == NetworkManager.getInstance().connectionid) {
								e.clearActions();
								// Shifts each entity by the pointer's local offset minus half its
								// width and height; for a 62 wide item grabbed at x 40, it moves 9
								// right, then the position is clamped to the window.
								e.setPosition(e.getX() - e.getWidth() / 2 + x, e.getY() - e.getHeight() / 2 + y);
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
		
		// The arguments are the gesture detector's tap square half size, tap interval, long press
		// duration and maximum fling delay.
		inputGroup.addListener(new ActorGestureListener(20, .4f, 1.1f, .02f) {
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				if (ownerId == NetworkManager.getInstance().connectionid) {
					if (screen.selectedGroup != null && screen.selectedGroup.size > 0) {
						// Velocity is scaled down to a distance: 500 px/s becomes a 100 px move
						// eased over one second.
						float amtX = velocityX / 5;
						float amtY = velocityY / 5;
						
						game.groupFlingMessage.entityIds = new int[screen.selectedGroup.size];
						game.groupFlingMessage.startXs = new float[screen.selectedGroup.size];
						game.groupFlingMessage.startYs = new float[screen.selectedGroup.size];
						game.groupFlingMessage.velocityX = amtX;
						game.groupFlingMessage.velocityY = amtY;
						
						int i = 0;
						for (int eid : screen.selectedGroup) {
							Entity e = screen.entityMap.get(eid);
							if (e != null) {
								if (e.ownerId == NetworkManager.getInstance().connectionid) {
									e.clearActions();
									e.addAction(Actions.moveBy(amtX, amtY, 1f, Interpolation.sineOut));
									game.groupFlingMessage.entityIds[i] = e.id;
									game.groupFlingMessage.startXs[i] = e.getX();
									game.groupFlingMessage.startYs[i] = e.getY();
								}
							}
							i++;
						}
						NetworkManager.getInstance().client.sendTCP(game.groupFlingMessage);
					}
				}
			}
			
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				// Taps work on items the local player owns or on unowned ones, ownerId -1 being
				// the state deselect leaves.
				if (ownerId == NetworkManager.getInstance().connectionid || ownerId == -1) {
					screen.clearDeckSelected();
					// Raises the item above its siblings so it draws over the others.
					setZIndex(9999);
					if (button == Buttons.RIGHT) {
						
						// Right-clicking an unowned item first clears the selection and requests
						// this item alone, then opens the item menu at its position.
						if (ownerId == -1) {
							screen.clearAllSelected();
							game.selectionMessage.entityId = id;
							game.selectionMessage.select = true;
							NetworkManager.getInstance().client.sendTCP(game.selectionMessage);
						}
						
						screen.menu.show(getX(), getY(), PopupMenu.ITEM, Item.this);
						if (game.tips) {
							screen.tipPane.hide();
						}
					}
					else if (button == Buttons.LEFT) {
						// Ctrl-click toggles this item in the current selection
						if (Gdx.input.isKeyPressed(Keys.CONTROL_LEFT) || Gdx.input.isKeyPressed(Keys.CONTROL_RIGHT)) {
							// Requests selection only if unowned and not highlighted, and
							// deselection only if owned locally and highlighted; other cases send
							// nothing.
							if (ownerId == -1 && !selectImage.isVisible()) {
								game.selectionMessage.entityId = id;
								game.selectionMessage.select = true;
								NetworkManager.getInstance().client.sendTCP(game.selectionMessage);
							}
							else if (ownerId == NetworkManager.getInstance().connectionid && selectImage.isVisible()) {
								game.selectionMessage.entityId = id;
								game.selectionMessage.select = false;
								NetworkManager.getInstance().client.sendTCP(game.selectionMessage);
							}
						}
						else {
							// A plain click replaces the selection with this item when it is
							// unowned; an owned item keeps the selection as it is.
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
			}
		});
	}
	
	private void setItemProps(int t) {
		// Sets the name and the highlight rectangle for each type; unknown types keep the full
		// image size as highlight.
		switch (t) {
		case 0:
			name = "matchstick";
			selectImage.setBounds(20, 16, 20, 54);
			break;
		case 1:
			name = "$1 bill";
			selectImage.setBounds(0, 24, 62, 34);
			break;
		case 2:
			name = "$5 bill";
			selectImage.setBounds(0, 24, 62, 34);
			break;
		case 3:
			name = "$10 bill";
			selectImage.setBounds(0, 24, 62, 34);
			break;
		case 4:
			name = "$20 bill";
			selectImage.setBounds(0, 24, 62, 34);
			break;
		case 5:
			name = "$100 bill";
			selectImage.setBounds(0, 24, 62, 34);
			break;
		case 6:
			name = "$1 chip";
			selectImage.setBounds(5, 15, 52, 53);
			break;
		case 7:
			name = "$5 chip";
			selectImage.setBounds(5, 15, 52, 53);
			break;
		case 8:
			name = "$10 chip";
			selectImage.setBounds(5, 15, 52, 53);
			break;
		case 9:
			name = "$25 chip";
			selectImage.setBounds(5, 15, 52, 53);
			break;
		case 10:
			name = "$100 chip";
			selectImage.setBounds(5, 15, 52, 53);
			break;
		case 11:
			name = "$500 chip";
			selectImage.setBounds(5, 15, 52, 53);
			break;
		case 12:
			name = "$1000 chip";
			selectImage.setBounds(5, 15, 52, 53);
			break;
		case 13:
			name = "$5000 chip";
			selectImage.setBounds(5, 15, 52, 53);
			break;
		case 14:
			name = "dealer button";
			selectImage.setBounds(5, 15, 52, 53);
			break;
		case 15:
			name = "turn button";
			selectImage.setBounds(5, 15, 52, 53);
			break;
		default:
			selectImage.setBounds(0, 0, image.getWidth(), image.getHeight());
			break;
		}
	}
	
	public void setup(int t) {
		// clear drops earlier children and listeners, so a reused item does not stack listeners or
		// images.
		clear();
		type = t;
		image = new Image(game.atlas.findRegion("item" + t));
		// The default highlight covers the whole image; setItemProps may narrow it for the type.
		selectImage.setBounds(0, 0, image.getWidth(), image.getHeight());
		setItemProps(t);
		addActor(image);
		addActor(selectImage);
		
		setBounds(0, 0, image.getWidth(), image.getHeight());
		
		image.setTouchable(Touchable.disabled);
		selectImage.setTouchable(Touchable.disabled);
		
		inputGroup = new Group();
		// The input area copies the highlight bounds, so it must be set after setItemProps.
		inputGroup.setBounds(selectImage.getX(), selectImage.getY(), selectImage.getWidth(), selectImage.getHeight());
		inputGroup.setTouchable(Touchable.enabled);
		addActor(inputGroup);
		
		setListeners();
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		if (screen.selectionBox != null && screen.selectionBox.isVisible()) {
			// Negative width or height from dragging up or left is normalized: a box at x 100 with
			// width -40 becomes x 60, width 40.
			screen.selectionBox.entityBounds.set(getX(), getY(), getWidth(), getHeight());
			float xp = screen.selectionBox.getX();
			float yp = screen.selectionBox.getY();
			float w = screen.selectionBox.getWidth();
			float h = screen.selectionBox.getHeight();
			if (w < 0) {
				xp += w;
				w = -w;
			}
			if (h < 0) {
				yp += h;
				h = -h;
			}
			screen.selectionBox.boxBounds.set(xp, yp, w, h);
			if (screen.selectionBox.boxBounds.overlaps(screen.selectionBox.entityBounds)) {
				// Only unowned items join the local selection, shown in white until a server owner
				// sets its color.
				if (!selectImage.isVisible() && ownerId == -1) {
					screen.addSelected(id);
					selectImage.setColor(Color.WHITE);
					selectImage.setVisible(true);
				}
			}
			else {
				if (selectImage.isVisible() && ownerId == -1) {
					screen.removeSelected(id);
					selectImage.setVisible(false);
				}
			}
		}
		
		// Clamps the item to the window every frame, also catching moves made by fling actions.
		if (getX() < 0) { setX(0); }
		if (getX() > Gdx.graphics.getWidth() - getWidth()) { setX(Gdx.graphics.getWidth() - getWidth()); }
		if (getY() < 0) { setY(0); }
		if (getY() > Gdx.graphics.getHeight() - getHeight()) { setY(Gdx.graphics.getHeight() - getHeight()); }
	}
	
	@Override
	public void select(int owner, String oN) {
		ownerId = owner;
		ownerName = oN;
		// Restores the type's highlight bounds and shows the highlight; the owner's color is
		// applied only if that player is in playerMap.
		setItemProps(type);
		selectImage.setVisible(true);
		if (ownerId == NetworkManager.getInstance().connectionid) {
			screen.addSelected(id);
		}
		Player p = screen.playerMap.get(ownerId);
		if (p != null) {
			selectImage.setColor(p.color);
		}
	}
	
	@Override
	public void deselect() {
		// Removes from the screen selection only when the local player was the owner, before
		// ownerId is cleared.
		if (ownerId == NetworkManager.getInstance().connectionid) {
			screen.removeSelected(id);
		}
		ownerId = -1;
		selectImage.setVisible(false);
	}
	
	@Override
	public void dispose() {
		image = null;
		selectImage = null;
		name = null;
		// Needs setup to have run first, since inputGroup is created there.
		inputGroup.clear();
		inputGroup = null;
	}
}
