package ru.mitario.rare;

public final class R {
	private R() {}
}
