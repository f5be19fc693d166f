// Stand-in for TikXml's converter-htmlescape, which no registry here serves: read decodes HTML
// character entities, write escapes HTML characters, both through commons-text.
package com.tickaroo.tikxml.converter.htmlescape

import com.tickaroo.tikxml.TypeConverter
import org.apache.commons.text.StringEscapeUtils

class HtmlEscapeStringConverter : TypeConverter<String> {

    override fun read(value: String?): String? = StringEscapeUtils.unescapeHtml4(value)

    override fun write(value: String?): String? = StringEscapeUtils.escapeHtml4(value)
}
