/*
 * Builds one CSV row as bytes. Each add, any or addOpt call turns a value into a string,
 * optionally quotes it, encodes it with the row's charset and appends it to a shared builder after
 * a separator, counting columns as it goes. result checks that the count equals the declared size,
 * then ends the row with CR LF. headerResult wraps that row in a one-element stream. The
 * companion's apply fixes ';' as separator and ISO-8859-1 as charset.
 */
package mivelio.csv

import java.nio.charset.{Charset, StandardCharsets}
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import akka.NotUsed
import akka.stream.scaladsl.Source
import akka.util.{ ByteString, ByteStringBuilder }

import scala.reflect.{ ClassTag, classTag }

private[csv] class CsvRowWriter(size: Int, seperator: Char, charset: Charset) {

  // Rejected at construction, so size is at least one whenever result compares it with the column
  // count.
  if (size < 1) {
    throw new IllegalArgumentException("row size needs to be greater than zero!")
  }

  /**
   * Columns appended so far; zero also tells _append to leave out the leading separator.
   */
  private[this] var internalSize = 0
  private[this] val builder: ByteStringBuilder = ByteString.newBuilder

  private def _append(s: String, quote: Boolean): CsvRowWriter = {
    // The separator goes before every field but the first, so appending a then b yields a;b.
    if (internalSize != 0) builder.putByte(seperator.toByte)
    // When quote is set, embedded quotes are doubled, so the value a"b becomes "a""b".
    builder.putBytes((if (quote) "\"" + s.replace("\"", "\"\"") + "\"" else s).getBytes(charset))
    internalSize += 1
    this
  }

  /**
   * Appends CR (13) then LF (10) to the shared builder as the row terminator.
   */
  private def CRLS: ByteStringBuilder = builder.putByte(13.toByte).putByte(10.toByte)

  def any[T: ClassTag](t: T): CsvRowWriter = any[T](t, (ot: T) => ot.toString)
  def any[T: ClassTag](t: T, format: T => String): CsvRowWriter = any[T](t, format, false)
  def any[T: ClassTag](t: T, format: T => String, quote: Boolean): CsvRowWriter =
    _append(format(t), quote)

  def anyOpt[T: ClassTag](t: Option[T]): CsvRowWriter = anyOpt[T](t, (ot: T) => ot.toString)
  def anyOpt[T: ClassTag](t: Option[T], format: T => String): CsvRowWriter = anyOpt[T](t, format, false)
  def anyOpt[T: ClassTag](t: Option[T], format: T => String, quote: Boolean): CsvRowWriter =
    // None becomes an empty field that still counts as a column, so the row size check is
    // unaffected.
    _append(t.map(format(_)).getOrElse(""), quote)

  def add(s: String): CsvRowWriter = add(s, false)
  def add(s: String, quote: Boolean): CsvRowWriter = _append(s, quote)

  def add(i: Int): CsvRowWriter = add(i, (n: Int) => n.toString)
  def add(i: Int, format: Int => String): CsvRowWriter = add(i, format, false)
  def add(i: Int, format: Int => String, quote: Boolean): CsvRowWriter = _append(format(i), quote)

  def add(l: Long): CsvRowWriter = add(l, (l: Long) => l.toString)
  def add(l: Long, format: Long => String): CsvRowWriter = add(l, format, false)
  def add(l: Long, format: Long => String, quote: Boolean): CsvRowWriter = _append(format(l), quote)

  /**
   * Day.month.year pattern; the time part of a LocalDateTime is dropped by default.
   */
  private final val germanFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")
  def add(date: LocalDateTime): CsvRowWriter = add(date, (ldt: LocalDateTime) => germanFormatter.format(ldt))
  def add(date: LocalDateTime, format: LocalDateTime => String): CsvRowWriter = add(date, format, false)
  def add(date: LocalDateTime, format: LocalDateTime => String, quote: Boolean): CsvRowWriter =
    _append(format(date), quote)

  def add(l: BigDecimal): CsvRowWriter = add(l, (l: BigDecimal) => l.toString)
  def add(l: BigDecimal, format: BigDecimal => String): CsvRowWriter = add(l, format, false)
  def add(l: BigDecimal, format: BigDecimal => String, quote: Boolean): CsvRowWriter = _append(format(l), quote)

  def add(l: Boolean): CsvRowWriter = add(l, (l: Boolean) => l.toString)
  def add(l: Boolean, format: Boolean => String): CsvRowWriter = add(l, format, false)
  def add(l: Boolean, format: Boolean => String, quote: Boolean): CsvRowWriter = _append(format(l), quote)

  def addOpt[T: ClassTag](s: Option[T]): CsvRowWriter = addOpt(s, (t: T) => t.toString, false)
  def addOpt[T: ClassTag](s: Option[T], format: T => String): CsvRowWriter = addOpt(s, format, false)
  /**
   * Dispatches on the runtime type of the value and casts format to match. The String case ignores
   * format, and None appends an unquoted empty field whatever quote says.
   */
  def addOpt[T: ClassTag](s: Option[T], format: T => String, quote: Boolean): CsvRowWriter =
    s.map {
      case x: String => add(x, quote)
      case i: Int => add(i, format.asInstanceOf[Int => String], quote)
      case l: Long => add(l, format.asInstanceOf[Long => String], quote)
      case b: Boolean => add(b, format.asInstanceOf[Boolean => String], quote)
      case ld: LocalDateTime => add(ld, format.asInstanceOf[LocalDateTime => String], quote)
      case bd: BigDecimal => add(bd, format.asInstanceOf[BigDecimal => String], quote)
      // Any other runtime type throws and no column is appended.
      case _ => throw new IllegalArgumentException(s"type ${classTag[T].runtimeClass} not supported")
    }.getOrElse(_append("", false))

  def result: ByteString = {
    // With size 3 and only two fields added, this throws rather than returning a short row.
    if (size == internalSize) CRLS.result()
    else throw new IllegalStateException(s"row size ($size) is not equal to the added columns ($internalSize).")
  }

  def headerResult: Source[ByteString, NotUsed] = Source.single(this.result)
}

object CsvRowWriter {
  def apply(size: Int): CsvRowWriter = new CsvRowWriter(size, ';', StandardCharsets.ISO_8859_1)
}
