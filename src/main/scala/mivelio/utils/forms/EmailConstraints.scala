package mivelio.utils.forms

import play.api.data.validation.{ Constraint, Invalid, Valid, ValidationResult }

object EmailConstraints extends EmailConstraints

trait EmailConstraints {

  def parseEmails(mails: String): Seq[String] = {
    mails.replaceAll(",", ";").split(";").toList.map(_.trim).map(_.stripSuffix(";"))
  }

  private def emailConstrainter(m: String): ValidationResult = {
    // keeps the last Invalid result, or Valid if every address passed
    def singleValidationResult(s: Seq[ValidationResult], v: ValidationResult = Valid): ValidationResult = {
      if (s.isEmpty) v else singleValidationResult(s.tail, s.head match {
        case Valid => v
        case i: Invalid => i
      })
    }
    val seq = parseEmails(m)
    val constraint = play.api.data.validation.Constraints.emailAddress
    // Every address is checked on its own, so only the last failing address is reported.
    val result = seq.map { e => constraint(e) }
    singleValidationResult(result)
  }

  /**
   * A form constraint for multiple email addresses
   *
   * to be used with Forms
   *
   * val form = Form(
   *   mapping(
   *     "emails" -> nonEmptyText.verifying(EmailConstraints.emailListConstraint)
   *   )
   * )
   */
  val emailListConstraint: Constraint[String] = Constraint[String]("multi.email") { m =>
    emailConstrainter(m)
  }

  /**
   * A form constraint for multiple email addresses
   *
   * to be used with Forms
   *
   * val form = Form(
   *   mapping(
   *     "emails" -> optional(text).verifying(EmailConstraints.emailOptionListConstraint)
   *   )
   * )
   */
  val emailOptionListConstraint: Constraint[Option[String]] = Constraint[Option[String]]("multi.email") {
    case Some(m) => emailConstrainter(m)
    // An absent value passes, so the optional field may be left empty.
    case None => Valid
  }

}
