/*
 * Bean info for audioclipstream that returns null for both its property descriptors and its icon.
 */
import java.awt.Image;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class audioclipstreamBeanInfo extends SimpleBeanInfo
{
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		return null;
	}
	public Image getIcon(int type)
	{
		return null;
	}
}
