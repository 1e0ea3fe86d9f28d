/*
 * Immutable case-class value holding two Long counts as a Badges; open is not checked against all.
 */
package mivelio.utils

case class OfferBadge(open: Long, all: Long) extends Badges
