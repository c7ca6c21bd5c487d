/*
 * Builds the title screen and handles login: a fading backdrop, fifty suit images that keep rising
 * up the screen, a menu that slides in, login and new-user panels, sound and tip checkboxes, and
 * credits that rise and sink one after another. Any login action that finds no connection calls
 * the blocking connect() on a new thread, then posts back to the render thread to send a
 * LoginMessage. Replies reach a threaded Kryonet listener: a LoginMessage sets the volatile
 * goToLobby flag, which render() polls to dispose this screen and open LobbyScreen. An
 * ErrorMessage shows its text and re-enables the buttons. createScreen() builds the stage, so it
 * must run before render() or dispose().
 */
package com.allelix.opencards.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.allelix.opencards.Game;
import com.allelix.opencards.net.Common;
import com.allelix.opencards.net.NetworkManager;
import com.allelix.opencards.net.messages.ErrorMessage;
import com.allelix.opencards.net.messages.LoginMessage;

public class TitleScreen extends Screen {
	/**
	 * Each entry becomes a label that rises from below the bottom edge, holds, and sinks away,
	 * with entries started three seconds apart.
	 */
	private String[] credits = { "Programming - Sam Carter", "Testing - Robin Lee", "Testing - Casey Moore",
			"Powered by - LibGDX", "Powered by - Kryonet" };
	private Image[] images;

	/**
	 * Main menu panel, kept at origin 0,0 while shown; only one of the three groups is slid into
	 * view at a time.
	 */
	private Group mainMenuGroup;
	private Group loginGroup;
	private Group newGroup;

	private TextField loginNameTextField;
	private TextField loginPasswordTextField;
	private Button loginOkButton;
	private Button loginCancelButton;

	private TextField newNameTextField;
	private TextField newPasswordTextField;
	private Button newOkButton;
	private Button newCancelButton;

	private Label resultLabel;
	private Label versionLabel;

	/**
	 * Created at most once, in connect(), because of its null check, so repeated connection
	 * attempts never add a second listener; dispose() removes it from the client.
	 */
	private Listener listener;
	private TextButton loginAsGuestButton;
	// Set by the network thread, read by the render thread.
	private volatile boolean goToLobby = false;

	public TitleScreen(final Game game) {
		super(game);
	}

	@Override
	public void createScreen() {
		// The stage exists only after this call, which is why render() and dispose() depend on
		// createScreen() running first.
		stage = new Stage();

		{
			TextureAtlas.AtlasRegion region = game.atlas.findRegion("title");

			Image img = new Image(region);
			img.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			// Since the image is sized to the full screen, this centring works out to position
			// 0,0.
			img.setPosition(Gdx.graphics.getWidth() / 2 - img.getWidth() / 2, Gdx.graphics.getHeight() / 2
					- img.getHeight() / 2);
			img.setOrigin(img.getWidth() / 2, img.getHeight() / 2);
			// alpha(0f) makes the image transparent at once, then fadeIn brings it to full opacity
			// over two seconds; the scale action runs alongside it.
			img.addAction(Actions.parallel(Actions.alpha(0f), Actions.scaleTo(1f, 1f, 1f), Actions.fadeIn(2)));

			stage.addActor(img);
		}

		{
			versionLabel = new Label("Version: " + Common.version, game.skin);
			// Top-right corner with a 10 pixel margin from the right edge.
			versionLabel.setPosition(Gdx.graphics.getWidth() - versionLabel.getWidth() - 10f,
					Gdx.graphics.getHeight() - versionLabel.getHeight());
			stage.addActor(versionLabel);
		}

		images = new Image[50];
		for (int i = 0; i < images.length; i++) {
			// For ints, MathUtils.random includes both bounds, so each of the four cases can occur
			// and suit is never left empty.
			int type = MathUtils.random(1, 4);
			String suit = "";
			switch (type) {
			case 1:
				suit = "dimes";
				break;
			case 2:
				suit = "spades";
				break;
			case 3:
				suit = "hearts";
				break;
			case 4:
				suit = "clubs";
				break;
			}

			images[i] = new Image(game.atlas.findRegion(suit));
			// Starts below the bottom edge, with y between -(height+100) and -100.
			images[i].setPosition(MathUtils.random(Gdx.graphics.getWidth()),
					-MathUtils.random(Gdx.graphics.getHeight()) - 100);
			stage.addActor(images[i]);

			// The random values are drawn once, while the action is built, so each image repeats
			// the same path forever: wait 1 or 2 seconds, rise to the top edge over five seconds
			// while bounce-scaling, then jump back below the screen and reset its scale.
			images[i].addAction(Actions.forever(Actions.sequence(
					Actions.delay(MathUtils.random(1, 2)),
					Actions.parallel(
							Actions.scaleTo(MathUtils.random(0.5f, 1f), MathUtils.random(0.5f, 1f), 5f,
									Interpolation.bounceOut),
							Actions.moveTo(MathUtils.random(Gdx.graphics.getWidth()), Gdx.graphics.getHeight(), 5f,
									Interpolation.linear)),
					Actions.moveTo(MathUtils.random(Gdx.graphics.getWidth()),
							-MathUtils.random(10, Gdx.graphics.getHeight()) - 100), Actions.scaleTo(1f, 1f))));
		}

		mainMenuGroup = new Group();
		stage.addActor(mainMenuGroup);

		TextButton button = new TextButton("Login", game.skin);
		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Re-enables both OK buttons, which an earlier attempt may have left disabled,
				// before a panel is shown.
				loginOkButton.setTouchable(Touchable.enabled);
				newOkButton.setTouchable(Touchable.enabled);
				// The menu slides off the right edge and is then hidden. The login panel is placed
				// at x=-380, off the left edge, and swings to width/2-190, which centres its
				// 380-pixel fields. For example, on a 1280-wide screen it ends at x=450.
				mainMenuGroup.addAction(Actions.sequence(Actions.moveTo(Gdx.graphics.getWidth() + 10, 0, 1),
						Actions.visible(false)));
				loginGroup.setPosition(-400 + 20, 150);
				loginGroup.addAction(Actions.sequence(Actions.visible(true),
						Actions.moveTo(Gdx.graphics.getWidth() / 2 - 190, 150, 1, Interpolation.swingOut)));
			}
		});
		button.setWidth(200f);
		// Starts off screen at y=-100 and rises 250 after a one-second delay, so it ends at y=150;
		// the next two buttons end at 100 and 50.
		button.setPosition(Gdx.graphics.getWidth() / 2 - button.getWidth() / 2, -100f);
		button.addAction(Actions.sequence(Actions.delay(1f), Actions.moveBy(0f, 250f, 2f, Interpolation.sineOut)));
		mainMenuGroup.addActor(button);

		button = new TextButton("New User", game.skin);
		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				loginOkButton.setTouchable(Touchable.enabled);
				newOkButton.setTouchable(Touchable.enabled);
				mainMenuGroup.addAction(Actions.sequence(Actions.moveTo(Gdx.graphics.getWidth() + 10, 0, 1),
						Actions.visible(false)));
				newGroup.setPosition(-400 + 20, 150);
				newGroup.addAction(Actions.sequence(Actions.visible(true),
						Actions.moveTo(Gdx.graphics.getWidth() / 2 - 190, 150, 1, Interpolation.swingOut)));
			}
		});
		button.setWidth(200f);
		button.setPosition(Gdx.graphics.getWidth() / 2 - button.getWidth() / 2, -150f);
		button.addAction(Actions.sequence(Actions.delay(1f), Actions.moveBy(0f, 250f, 2f, Interpolation.sineOut)));
		mainMenuGroup.addActor(button);

		loginAsGuestButton = new TextButton("Login as Guest", game.skin);
		loginAsGuestButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				loginOkButton.setTouchable(Touchable.enabled);
				newOkButton.setTouchable(Touchable.enabled);
				// Disabled so that repeated clicks cannot send more logins; it is re-enabled only
				// by a connection failure or an ErrorMessage.
				loginAsGuestButton.setTouchable(Touchable.disabled);

				// connect() blocks, so it runs on a new thread to keep the render thread drawing.
				if (!NetworkManager.getInstance().connected) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							connect();

							// The label and buttons are changed on the render thread, which draws them.
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									// connect() has set the flag by the time this runs, so the
									// check tells whether that attempt succeeded.
									if (NetworkManager.getInstance().connected) {
										LoginMessage lm = new LoginMessage();
										lm.version = Common.version;
										lm.guest = true;
										resultLabel.setText("Logging in..");
										NetworkManager.getInstance().client.sendTCP(lm);
									} else {
										resultLabel.setText("Could not connect to the server..");
										loginOkButton.setTouchable(Touchable.enabled);
										newOkButton.setTouchable(Touchable.enabled);
										loginAsGuestButton.setTouchable(Touchable.enabled);
									}
								}
							});
						}
					}).start();
				} else {
					// Already connected, so the message is sent straight from the render thread.
					LoginMessage lm = new LoginMessage();
					lm.version = Common.version;
					lm.guest = true;
					resultLabel.setText("Logging in..");
					NetworkManager.getInstance().client.sendTCP(lm);
				}
			}
		});
		loginAsGuestButton.setWidth(200f);
		loginAsGuestButton.setPosition(Gdx.graphics.getWidth() / 2 - loginAsGuestButton.getWidth() / 2, -200f);
		loginAsGuestButton.addAction(Actions.sequence(Actions.delay(1f),
				Actions.moveBy(0f, 250f, 2f, Interpolation.sineOut)));
		mainMenuGroup.addActor(loginAsGuestButton);

		{
			final CheckBox sfx = new CheckBox("Enable Sounds", game.skin);
			sfx.setPosition(Gdx.graphics.getWidth() - 150, -100);
			sfx.addAction(Actions.sequence(Actions.delay(1f), Actions.moveBy(0f, 110f, 2f, Interpolation.sineOut)));
			// The box shows sounds enabled when game.mute is false; the click listener stores the
			// inverse back.
			sfx.setChecked(!game.mute);
			stage.addActor(sfx);
			sfx.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					game.mute = !sfx.isChecked();
				}
			});

			final CheckBox tips = new CheckBox("Show Tips", game.skin);
			tips.setPosition(Gdx.graphics.getWidth() - 150, -70);
			tips.addAction(Actions.sequence(Actions.delay(1f), Actions.moveBy(0f, 110f, 2f, Interpolation.sineOut)));
			tips.setChecked(game.tips);
			stage.addActor(tips);
			tips.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					game.tips = tips.isChecked();
				}
			});
		}

		{
			// Label i starts moving after 3+3i seconds. For example, the second label starts at
			// 6s. Each runs for 5 seconds (2 up, 1 hold, 2 down), so it overlaps the next label by
			// 2 seconds before it is removed.
			float delay = 3f;
			for (int creditIndex = 0; creditIndex < credits.length; creditIndex++) {
				Label creditLabel = new Label(credits[creditIndex], game.skin);
				creditLabel.setPosition(10f, -100);
				creditLabel.addAction(Actions.sequence(Actions.delay(delay),
						Actions.moveBy(0f, 100f, 2f, Interpolation.sineOut), Actions.delay(1f),
						Actions.moveBy(0f, -100f, 2f, Interpolation.swingIn), Actions.removeActor()));
				stage.addActor(creditLabel);
				delay += 3f;
			}
		}

		// Initialize the login group
		{
			// Positions are in group coordinates. With the group at y=150, the password field sits
			// at 100 and the buttons at 50.
			loginNameTextField = new TextField("", game.skin);
			loginNameTextField.setMessageText("Login Username");
			loginNameTextField.setWidth(380f);

			loginPasswordTextField = new TextField("", game.skin);
			loginPasswordTextField.setMessageText("Login Password");
			loginPasswordTextField.setPasswordCharacter('*');
			loginPasswordTextField.setPasswordMode(true);
			loginPasswordTextField.setWidth(380f);
			loginPasswordTextField.setPosition(0, -50);

			loginOkButton = new TextButton("Ok", game.skin);
			loginOkButton.setPosition(10, -100);
			loginOkButton.setWidth(100f);
			loginOkButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Both fields need at least three characters. Otherwise only a message is
					// shown, nothing is sent, and the button stays enabled.
					if (loginNameTextField.getText().length() >= 3 && loginPasswordTextField.getText().length() >= 3) {
						// Only this button is disabled here. It is enabled again on a failed
						// connection, on an ErrorMessage, or when a panel is reopened from the
						// menu.
						loginOkButton.setTouchable(Touchable.disabled);
						resultLabel.setText("Connecting to server..");

						if (!NetworkManager.getInstance().connected) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									connect();

									// The label and buttons are changed on the render thread, which draws them.
									Gdx.app.postRunnable(new Runnable() {
										@Override
										public void run() {
											if (NetworkManager.getInstance().connected) {
												LoginMessage lm = new LoginMessage();
												// The fields are read when the posted runnable runs,
												// so any edits made while connecting are what get
												// sent.
												lm.username = loginNameTextField.getText();
												lm.password = loginPasswordTextField.getText();
												lm.version = Common.version;
												lm.guest = false;
												resultLabel.setText("Logging in..");
												NetworkManager.getInstance().client.sendTCP(lm);
											} else {
												resultLabel.setText("Could not connect to the server..");
												loginOkButton.setTouchable(Touchable.enabled);
												newOkButton.setTouchable(Touchable.enabled);
												loginAsGuestButton.setTouchable(Touchable.enabled);
											}
										}
									});
								}
							}).start();
						} else {
							LoginMessage lm = new LoginMessage();
							lm.username = loginNameTextField.getText();
							lm.password = loginPasswordTextField.getText();
							lm.version = Common.version;
							lm.guest = false;
							resultLabel.setText("Logging in..");
							NetworkManager.getInstance().client.sendTCP(lm);
						}
					} else {
						resultLabel.setText("The username or password is too short..");
					}
				}
			});

			loginCancelButton = new TextButton("Cancel", game.skin);
			loginCancelButton.setPosition(120, -100);
			loginCancelButton.setWidth(100f);
			loginCancelButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Clears the entries and the message, slides the panel back to x=-380 and
					// hides it, then brings the menu back to 0,0.
					resultLabel.setText("");
					loginNameTextField.setText("");
					loginPasswordTextField.setText("");

					loginGroup.addAction(Actions.sequence(Actions.moveTo(-400 + 20, 150, 1, Interpolation.swingOut),
							Actions.visible(false)));
					mainMenuGroup
							.addAction(Actions.sequence(Actions.visible(true), Actions.moveTo(0, 0, 1, Interpolation.swingOut)));
				}
			});

			loginGroup = new Group();
			loginGroup.addActor(loginNameTextField);
			loginGroup.addActor(loginPasswordTextField);
			loginGroup.addActor(loginOkButton);
			loginGroup.addActor(loginCancelButton);

			stage.addActor(loginGroup);
			// This placement is overwritten when the Login button opens the panel at -380 and
			// slides it in.
			loginGroup.setPosition(Gdx.graphics.getWidth() / 2 - 190, 150);
			loginGroup.setVisible(false);
		}

		// Initialize the new user group
		{
			newNameTextField = new TextField("", game.skin);
			newNameTextField.setMessageText("New Username");
			newNameTextField.setWidth(380f);

			newPasswordTextField = new TextField("", game.skin);
			newPasswordTextField.setMessageText("New Password");
			newPasswordTextField.setPasswordCharacter('*');
			newPasswordTextField.setPasswordMode(true);
			newPasswordTextField.setWidth(380f);
			newPasswordTextField.setPosition(0, -50);

			newOkButton = new TextButton("Ok", game.skin);
			newOkButton.setPosition(10, -100);
			newOkButton.setWidth(100f);
			newOkButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Same three-character rule as the login panel.
					if (newNameTextField.getText().length() >= 3 && newPasswordTextField.getText().length() >= 3) {
						newOkButton.setTouchable(Touchable.disabled);
						resultLabel.setText("Connecting to server..");

						if (!NetworkManager.getInstance().connected) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									connect();

									// The label and buttons are changed on the render thread, which draws them.
									Gdx.app.postRunnable(new Runnable() {
										@Override
										public void run() {
											if (NetworkManager.getInstance().connected) {
												LoginMessage lm = new LoginMessage();
												lm.username = newNameTextField.getText();
												lm.password = newPasswordTextField.getText();
												lm.version = Common.version;
												lm.guest = false;
												// Set only on this path; otherwise the message
												// matches the account login.
												lm.newUser = true;
												resultLabel.setText("Logging in..");
												NetworkManager.getInstance().client.sendTCP(lm);
											} else {
												resultLabel.setText("Could not connect to the server..");
												loginOkButton.setTouchable(Touchable.enabled);
												newOkButton.setTouchable(Touchable.enabled);
												loginAsGuestButton.setTouchable(Touchable.enabled);
											}
										}
									});
								}
							}).start();
						} else {
							LoginMessage lm = new LoginMessage();
							lm.username = newNameTextField.getText();
							lm.password = newPasswordTextField.getText();
							lm.version = Common.version;
							lm.guest = false;
							lm.newUser = true;
							resultLabel.setText("Logging in..");
							NetworkManager.getInstance().client.sendTCP(lm);
						}
					} else {
						resultLabel.setText("The username or password is too short..");
					}
				}
			});

			newCancelButton = new TextButton("Cancel", game.skin);
			newCancelButton.setPosition(120, -100);
			newCancelButton.setWidth(100f);
			newCancelButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					resultLabel.setText("");
					newNameTextField.setText("");
					newPasswordTextField.setText("");

					newGroup.addAction(Actions.sequence(Actions.moveTo(-400 + 20, 150, 1, Interpolation.swingOut),
							Actions.visible(false)));
					mainMenuGroup
							.addAction(Actions.sequence(Actions.visible(true), Actions.moveTo(0, 0, 1, Interpolation.swingOut)));
				}
			});

			newGroup = new Group();
			newGroup.addActor(newNameTextField);
			newGroup.addActor(newPasswordTextField);
			newGroup.addActor(newOkButton);
			newGroup.addActor(newCancelButton);

			stage.addActor(newGroup);
			newGroup.setPosition(Gdx.graphics.getWidth() / 2 - 190, 150);
			newGroup.setVisible(false);
		}

		{
			// Created after the listeners that use it, which is fine because they read the field
			// only when clicked. The message texts it shows are left-aligned at width/2-200.
			resultLabel = new Label(" ", game.skin);
			resultLabel.setPosition(Gdx.graphics.getWidth() / 2 - 200, 0);
			stage.addActor(resultLabel);
		}

		// The stage now receives input, so the buttons, checkboxes and text fields respond.
		Gdx.input.setInputProcessor(stage);
	}

	/**
	 * Called only from worker threads because initClient may block. The server address is the
	 * system property opencards.server, or Common.DEFAULT_IP when that property is unset. The
	 * listener is attached only when the connection succeeded, the client exists, and no listener
	 * was made yet.
	 */
	private void connect() {
		NetworkManager.getInstance().connected = NetworkManager.getInstance().initClient(
				new String[] { System.getProperty("opencards.server", Common.DEFAULT_IP) });

		if (NetworkManager.getInstance().connected && NetworkManager.getInstance().client != null && listener == null) {
			// ThreadedListener passes callbacks to the wrapped listener on a separate thread.
			// Changes to the UI are therefore posted to the render thread, and the lobby switch
			// goes through the volatile flag.
			listener = new Listener.ThreadedListener(new Listener()) {
				@Override
				public void received(Connection connection, Object object) {
					// Every received message, whatever its type, updates the connection id and the
					// receive timestamp.
					NetworkManager.getInstance().connectionid = connection.getID();
					NetworkManager.getInstance().timeMessageReceived = System.currentTimeMillis();

					// On a login reply the player count and username are stored before the flag is
					// set, so LobbyScreen sees them once render() switches.
					if (object instanceof LoginMessage) {
						LoginMessage lm = (LoginMessage) object;
						NetworkManager.getInstance().numPlayers = lm.numPlayers;
						NetworkManager.getInstance().username = lm.username;
						goToLobby = true;
					} else if (object instanceof ErrorMessage) {
						final ErrorMessage em = (ErrorMessage) object;
						// The label and buttons are changed on the render thread, which draws them.
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								resultLabel.setText(em.message);
								loginOkButton.setTouchable(Touchable.enabled);
								newOkButton.setTouchable(Touchable.enabled);
								loginAsGuestButton.setTouchable(Touchable.enabled);
							}
						});
						// An error keeps the screen in place even if an earlier reply had set the
						// flag but render() had not yet acted on it.
						goToLobby = false;
					}
				}

				@Override
				public void disconnected(Connection connection) {
					// A disconnect is only logged; the buttons and connection flag are left as
					// they are.
					System.out.println("Disconnected");
				}
			};

			NetworkManager.getInstance().client.addListener(listener);
		}
	}

	@Override
	public void dispose() {
		stage.dispose();
		// Detaches the listener so that replies arriving after the switch no longer reach this
		// screen; skipped if no connection ever succeeded.
		if (listener != null) {
			NetworkManager.getInstance().client.removeListener(listener);
		}
	}

	@Override
	public void render(float dt) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// Actions advance by the delta from Gdx.graphics rather than the dt argument.
		stage.act(Gdx.graphics.getDeltaTime());
		stage.draw();

		// The flag is cleared before the switch, so one login reply leads to only one disposal and
		// one LobbyScreen.
		if (goToLobby) {
			goToLobby = false;
			dispose();
			game.switchScreen(new LobbyScreen(game));
		}
	}
}
