/*
 * Reads the first argument as an e-mail list and the remaining arguments as the fields of one CSV
 * row. It prints how `EmailConstraints` splits that list and how a required field and an optional
 * Play form field bind it. It then prints the single row `CsvRowWriter` emits through an Akka
 * stream, which needs the actor system created before the run and terminated afterwards.
 */
package mivelio

import java.nio.charset.StandardCharsets

import akka.actor.ActorSystem
import akka.stream.scaladsl.Sink
import play.api.data.Form
import play.api.data.Forms._

import mivelio.csv.CsvRowWriter
import mivelio.utils.forms.EmailConstraints

import scala.concurrent.Await
import scala.concurrent.duration._

/**
 * Example: the first argument is a list of e-mail addresses, the rest are the fields of one CSV row.
 */
object Example {

  def main(args: Array[String]): Unit = {
    // `head` throws when no arguments are given.
    val emails = args.head
    val fields = args.tail.toSeq

    println(s"parsed: ${EmailConstraints.parseEmails(emails)}")

    // Folds to either the form errors or the bound value, so failures and successes print the same
    // way.
    def bind[T](form: Form[T]): Any = form.bind(Map("emails" -> emails)).fold(_.errors, identity)
    println(s"required: ${bind(Form(single("emails" -> nonEmptyText.verifying(EmailConstraints.emailListConstraint))))}")
    println(s"optional: ${bind(Form(single("emails" -> optional(text).verifying(EmailConstraints.emailOptionListConstraint))))}")

    // The writer is sized to the field count; with no fields after the e-mail list,
    // `CsvRowWriter(0)` throws `IllegalArgumentException`, as the tests show.
    val header = fields.foldLeft(CsvRowWriter(fields.size))(_ add _).headerResult
    implicit val system: ActorSystem = ActorSystem("example")
    val row = Await.result(header.runWith(Sink.head), 10.seconds)
    // Decodes as ISO-8859-1 to match the writer's output bytes, and escapes CR and LF so the row
    // terminator shows on one line.
    println(s"csv: ${row.decodeString(StandardCharsets.ISO_8859_1).replace("\r", "\\r").replace("\n", "\\n")}")
    Await.result(system.terminate(), 10.seconds)
  }
}
