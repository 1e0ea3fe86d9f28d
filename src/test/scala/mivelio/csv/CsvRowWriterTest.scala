/*
 * Checks the bytes `CsvRowWriter` produces, its single-element stream form, and its failures on a
 * wrong column count or an unsupported option type.
 */
package mivelio.csv

import java.nio.charset.StandardCharsets.ISO_8859_1
import java.time.LocalDateTime

import akka.actor.ActorSystem
import akka.stream.scaladsl.Sink
import akka.util.ByteString
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.concurrent.Await
import scala.concurrent.duration._

class CsvRowWriterTest {

  /**
   * Eight values fill the eight declared columns; the expected bytes show that strings passed with
   * `true` are quoted and that `None` in `anyOpt` becomes an empty quoted field.
   */
  private def row = CsvRowWriter(8)
    .add("Jörg", true)
    .add(42)
    .add(7L)
    .add(LocalDateTime.of(2024, 3, 5, 14, 30))
    .add(BigDecimal("12.50"))
    .add(true)
    .anyOpt[String](None, (s: String) => s, true)
    .addOpt(Some(3))

  /**
   * Fields are separated by semicolons and the row ends in CRLF; ISO-8859-1 encoding makes ö a
   * single byte.
   */
  private val expected = ByteString("\"Jörg\";42;7;05.03.2024;12.50;true;\"\";3\r\n".getBytes(ISO_8859_1))

  @Test def writesOneRow(): Unit = {
    assertEquals(expected, row.result)
    // Embedded quotes are doubled inside a quoted field, and the unflagged "x" stays bare.
    assertEquals(ByteString("\"say \"\"hi\"\"\";x\r\n"), CsvRowWriter(2).add("say \"hi\"", true).add("x").result)
  }

  @Test def headerResultEmitsTheRowOnce(): Unit = {
    implicit val system: ActorSystem = ActorSystem("test")
    // `Sink.seq` gathers every emitted element, so equality with a one-item sequence proves the
    // row is emitted exactly once.
    try assertEquals(Seq(expected), Await.result(row.headerResult.runWith(Sink.seq), 10.seconds))
    finally Await.result(system.terminate(), 10.seconds)
  }

  /**
   * A zero column count fails at construction, while too few or too many values fail only when
   * `result` is read.
   */
  @Test def rejectsWrongSizesAndUnsupportedTypes(): Unit = {
    assertThrows(classOf[IllegalArgumentException], () => CsvRowWriter(0))
    assertThrows(classOf[IllegalStateException], () => CsvRowWriter(2).add("a").result)
    assertThrows(classOf[IllegalStateException], () => CsvRowWriter(1).add("a").add("b").result)
    assertThrows(classOf[IllegalArgumentException], () => CsvRowWriter(1).addOpt(Some(List(1))))
    // A `None` of an unsupported type is written as an empty field, unlike the `Some` above.
    assertEquals(ByteString("\r\n"), CsvRowWriter(1).addOpt(Option.empty[List[Int]]).result)
  }
}
