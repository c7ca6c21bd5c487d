/*
 * Creates one Card for every index from 0 to maxCards-1 up front, so a card index maps straight to
 * its actor.
 */
package com.allelix.opencards.entity;

import com.allelix.opencards.Game;
import com.allelix.opencards.screens.GameScreen;

public class CardFactory {
	private Card[] cards;
	
	public CardFactory(Game game, GameScreen gameScreen, Deck deck, int maxCards) {
		cards = new Card[maxCards];
		for (int i = 0; i < cards.length; i++) {
			cards[i] = new Card(game, gameScreen, deck, i);
		}
	}
	
	/**
	 * c must lie within 0 to maxCards-1.
	 */
	public Card getCard(int c) {
		return cards[c];
	}
	
	public void dispose() {
		// The null check lets dispose run more than once.
		if (cards != null) {
			for (Card c : cards) {
				c.dispose();
			}
			cards = null;
		}
	}
}
