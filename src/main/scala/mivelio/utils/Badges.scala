package mivelio.utils

/**
 * Common type of the badge counts: DeliveryBadge, OfferBadge and TaskBadge.
 */
trait Badges
