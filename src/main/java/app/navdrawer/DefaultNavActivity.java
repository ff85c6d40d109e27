package app.navdrawer;

import q.b.k.m;

/**
 * Adds nothing to its superclass and declares no members of its own.
 */
public class DefaultNavActivity extends m {
}
