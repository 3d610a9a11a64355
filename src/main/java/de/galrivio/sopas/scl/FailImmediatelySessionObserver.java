package de.galrivio.sopas.scl;

/**
 * Session observer that keeps the defaults: every failure is thrown at once.
 */
final class FailImmediatelySessionObserver extends SessionObserver
{
}
