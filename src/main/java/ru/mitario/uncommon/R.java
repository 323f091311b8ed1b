package ru.mitario.uncommon;

public final class R {
	private R() {}
}
