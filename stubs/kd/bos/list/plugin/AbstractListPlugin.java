// Stand-in for the host platform's kd.bos.list.plugin.AbstractListPlugin: the base of a list form's plug-ins.
package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractListPlugin extends AbstractFormPlugin {
}
