/*
 * Wraps the given text in HTML b tags and supplies a markup description of this formatter; the ctx
 * argument is never read.
 */
package DordeNor;

public class BoldFormatter extends FormatterBase implements Formatter
{
	@Override
	public String describe()
	{
		// The title embeds the name ConfigUtil.nameOf returns for this instance.
		return "<rsb:info title='[rss:attr | "+ConfigUtil.nameOf(this)+"()]' desc='Renders the text represented by the attribute value in bold typeface.'>"
		+"<ns prefix=HTML             name=http://www.formatters.example/formatters/html />"
		+"<output desc='The text rendered in bold typeface.' />"
		+"</rsb:info>";
	}
	
	@Override
	public String format(String text, String[] ctx) throws ConfigException
	{
		return "<b>"+text+"</b>";
	}
}
