/*
 * Tests how `EmailConstraints` splits an address list and how its two constraints judge that list
 * inside Play forms.
 */
package mivelio.utils.forms

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.data.Form
import play.api.data.Forms._

class EmailConstraintsTest {

  private val required = Form(single("emails" -> nonEmptyText.verifying(EmailConstraints.emailListConstraint)))
  private val optionalList = Form(single("emails" -> optional(text).verifying(EmailConstraints.emailOptionListConstraint)))

  /**
   * Flattens every error's message keys so assertions compare plain strings.
   */
  private def messages(form: Form[_]) = form.errors.flatMap(_.messages)

  /**
   * Splits on both comma and semicolon and trims the surrounding spaces.
   */
  @Test def parsesOnCommaAndSemicolon(): Unit =
    assertEquals(Seq("a@example.com", "b@example.com", "c@example.com"),
      EmailConstraints.parseEmails(" a@example.com, b@example.com;c@example.com "))

  @Test def requiredListFailsOnOneBadAddress(): Unit = {
    // A fully valid list binds to the original string unchanged, not to the split addresses.
    assertEquals(Some("a@example.com; b@example.com"), required.bind(Map("emails" -> "a@example.com; b@example.com")).value)
    // One invalid entry fails the whole field with a single `error.email`.
    assertEquals(Seq("error.email"), messages(required.bind(Map("emails" -> "a@example.com; bad; c@example.com"))))
  }

  @Test def optionalListAllowsEmptyAndFailsBadAddress(): Unit = {
    // The empty input binds successfully, giving a form value of `Some` that wraps the field's
    // `None`.
    assertEquals(Some(None), optionalList.bind(Map("emails" -> "")).value)
    assertEquals(Seq("error.email"), messages(optionalList.bind(Map("emails" -> "a@example.com, bad"))))
  }
}
