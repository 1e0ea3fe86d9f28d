/*
 * Immutable case-class value holding two Long counts as a Badges; nothing checks that delivered
 * stays within all.
 */
package mivelio.utils

case class DeliveryBadge(delivered: Long, all: Long) extends Badges
