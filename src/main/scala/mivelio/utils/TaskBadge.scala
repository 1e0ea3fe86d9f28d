/*
 * Immutable case-class value holding five Long counts as a Badges; nothing checks that the parts
 * sum to all.
 */
package mivelio.utils

case class TaskBadge(order: Long, approved: Long, delivered: Long, invoiced: Long, all: Long) extends Badges
