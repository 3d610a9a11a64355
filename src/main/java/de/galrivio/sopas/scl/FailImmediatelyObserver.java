package de.galrivio.sopas.scl;

/**
 * Observer that keeps the defaults: every failure is thrown at once.
 */
final class FailImmediatelyObserver extends ConnectionObserver
{
}
