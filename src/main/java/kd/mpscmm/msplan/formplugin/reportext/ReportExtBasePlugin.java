/*
 * Before each report query, the plugin reconciles the report list's columns with an extension
 * model configured for the report's entity. It loads the model's field entries and looks each one
 * up in the entity's field metadata. It then clones the property and either retitles a column that
 * already exists or builds a new one through a type-specific factory method. New columns are
 * appended to the list returned by getColumns. Any problem goes into an error buffer that is shown
 * as one notification and ends the run early. Otherwise, existing columns not marked for display
 * are hidden, a page-cache flag is written and a trace is logged. Subclasses supply the entity key
 * through getReportEntity, and the default empty key disables the whole build.
 */
package kd.mpscmm.msplan.formplugin.reportext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BaseUnitqtyProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ColumnStyle;
import kd.bos.entity.report.ComboReportColumn;
import kd.bos.entity.report.DateTimeReportColumn;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.MulBasedataReportColumn;
import kd.bos.entity.report.MulComboReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.bos.util.StringUtils;

/**
 *    
 * 功能描述: 报表扩展插件基类<br> 
 * 实现步骤:
 *	    1. 在查询前根据报表扩展模型中配置的字段动态构建报表列
 *      2. 已存在的报表列只更新标题，未配置显示的已存在列将被隐藏
 *      3. 重写getReportEntity方法来指定报表模型对应的实体
 *      
 */
public class ReportExtBasePlugin extends AbstractReportFormPlugin {
	
	/**
	 * Shared by the per-field trace, the timing lines and the logging of caught exceptions.
	 */
	private static final Log logger = LogFactory.getLog(ReportExtBasePlugin.class);
	/**
	 * Separates entries in both the user-facing error text and the logged trace, so each message
	 * shows on its own line.
	 */
	private static final String SPLITCHAR = "\r\n";
	
	@Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        // Runs after the parent hook, on the same query parameter that a subclass reads in
        // getReportEntity to pick the entity.
        buildDynColumn(queryParam);
    }
	
	/**
	 * 报表扩展模型中字段组
	 * @param extModel 扩展模型
	 * @return 分录字段集
	 */
	public DynamicObjectCollection getCoulumFileds(DynamicObject extModel){
		// Each returned row must carry fieldnumber, fieldname and fieldunvisible, the three entry
		// properties that getSelectProperties loads and buildDynColumn reads; an override has to
		// keep those keys.
		return  extModel.getDynamicObjectCollection("columnentryentity");
	}
	
	/**
	 * 动态生成报表扩展列
	 */
	public void buildDynColumn(ReportQueryParam queryParam) {
		if(isBuildEnd()) {
		}
		// With the default empty key, the build ends here before any model lookup, so the report
		// keeps its designed columns untouched.
		String reportEntity = this.getReportEntity(queryParam);
		if(StringUtils.isEmpty(reportEntity)) {
			return;
		}
		// Null when no model row matches the entity under the enable and status filters; the
		// columns are then left as designed.
		DynamicObject extModel = this.getReportExtModel(reportEntity);
		if(extModel == null) {
			return;
		}
		long startTime = System.currentTimeMillis();
		ReportList reportList = (ReportList) getControl(getReportListAp());
		List<AbstractReportColumn> columnList =  reportList.getColumns();
		DynamicObjectCollection fieldsColl = this.getCoulumFileds(extModel);
		String modelNumber = extModel.getString("number");
		logger.info("-------ReportExtBasePlugin---------reportEntity:"+reportEntity+",reortExtModel.number="+modelNumber+",fieldsColl.size="+fieldsColl.size());
		MainEntityType mainType = EntityMetadataCache.getDataEntityType(reportEntity);
		// Keyed by field name, so a configured fieldnumber must equal an entity field key exactly;
		// otherwise the entry is only traced and skipped, with no user message.
		Map<String, IDataEntityProperty> propMap = mainType.getAllFields();
		// Existing plain columns indexed by field key, so a configured field already on the report
		// gets a new title instead of a second column.
		Map<String, ReportColumn> existColumnMap = this.getExistsColumnMap(columnList);
		// Holds every configured field not flagged unvisible, including fields missing from the
		// entity; the hide pass at the end spares exactly these keys.
		Set<String> displayFieldNumberSet = new HashSet<String>(64);
		// errorStr collects messages shown to the user and, if non-empty, cancels the hide pass;
		// buildStr is a trace that is logged only when the build finishes without errors.
		StringBuilder errorStr = new StringBuilder();
		StringBuilder buildStr = new StringBuilder();
		buildStr.append("reortExtModel:").append(modelNumber).append(SPLITCHAR);
		for (DynamicObject entry : fieldsColl) {
			String fieldNumber = entry.getString("fieldnumber");
			String captionName = entry.getString("fieldname");
			boolean fieldunvisible = entry.getBoolean("fieldunvisible");
			// Visibility is recorded before the metadata lookup, so a field listed as visible
			// still keeps a same-named existing column visible even when the entity lacks that
			// field.
			if(!fieldunvisible) {
				displayFieldNumberSet.add(fieldNumber);
			}
			IDataEntityProperty initProp = propMap.get(fieldNumber);
			if (initProp == null) {
				buildStr.append("fieldNumber not find  IDataEntityProperty :").append(fieldNumber).append(SPLITCHAR);
				continue;
			}
			// Works on a clone, so the ref-id settings that copyProp applies to basedata fields
			// land on the copy rather than on the property object held in propMap.
			IDataEntityProperty prop = this.copyProp(initProp, errorStr);
			if(prop == null) {
				buildStr.append("fieldNumber:").append(fieldNumber).append(" is null ,continue.").append(SPLITCHAR);
				continue;
			}
			try {
				ReportColumn addReportColumn = null;
				ReportColumn existsColumn = existColumnMap.get(fieldNumber);
				// For a column already on the report only the caption changes; a blank fieldname
				// falls back to the property's display name. Its hide flag is left alone here, and
				// the later pass can only hide, so a column already hidden stays hidden even if
				// configured visible.
				if(existsColumn != null) {
					existsColumn.setCaption(StringUtils.isEmpty(captionName) ? prop.getDisplayName() : new LocaleString(captionName));
					buildStr.append("fieldNumber:").append(fieldNumber).append(" is exists column ,continue.").append(SPLITCHAR);
					continue;
				} 
				// The first matching instanceof decides the column kind, so the check for a
				// subtype must stay above the check for any listed type it extends, or the subtype
				// drops into the broader branch.
				if (prop instanceof MaterielProp) {
					addReportColumn = genMaterialBaseDataColumn((MaterielProp) prop);
					buildStr.append("fieldNumber:").append(fieldNumber).append(" is MaterielProp.").append(SPLITCHAR);
				} else if (prop instanceof ComboProp) {
					addReportColumn = genCombColumn((ComboProp) prop);
					buildStr.append("fieldNumber:").append(fieldNumber).append(" is ComboProp.").append(SPLITCHAR);
				} else if (prop instanceof BaseUnitqtyProp) {
					addReportColumn = genBaseUnitqtyColumn((BaseUnitqtyProp) prop);
					buildStr.append("fieldNumber:").append(fieldNumber).append(" is BaseUnitqtyProp.").append(SPLITCHAR);
				} else if (prop instanceof AmountProp) {
					addReportColumn = genAmountColumn((AmountProp) prop);
					buildStr.append("fieldNumber:").append(fieldNumber).append(" is AmountProp.").append(SPLITCHAR);
				} else if (prop instanceof QtyProp) {
					addReportColumn = genQtyColumn((QtyProp) prop);
					buildStr.append("fieldNumber:").append(fieldNumber).append(" is QtyProp.").append(SPLITCHAR);
				} else if (prop instanceof DateTimeProp) {
					addReportColumn = genDateTimeColumn((DateTimeProp) prop);
					buildStr.append("fieldNumber:").append(fieldNumber).append(" is DateTimeProp.").append(SPLITCHAR);
				} else if (prop instanceof DateProp) {
					addReportColumn = genDateColumn((DateProp) prop);
					buildStr.append("fieldNumber:").append(fieldNumber).append(" is DateProp.").append(SPLITCHAR);
				} else if (prop instanceof BooleanProp) {
					addReportColumn = genBooleanColumn((BooleanProp) prop);
					buildStr.append("fieldNumber:").append(fieldNumber).append(" is BooleanProp.").append(SPLITCHAR);
				} else if (prop instanceof UnitProp) {
					addReportColumn = genUnitColumn((UnitProp) prop);
					buildStr.append("fieldNumber:").append(fieldNumber).append(" is UnitProp.").append(SPLITCHAR);
				} else if (prop instanceof CurrencyProp) {
					addReportColumn = genCurrencyColumn((CurrencyProp) prop);
					buildStr.append("fieldNumber:").append(fieldNumber).append(" is CurrencyProp.").append(SPLITCHAR);
				} else if (prop instanceof PriceProp) {
					addReportColumn = genPriceColumn((PriceProp) prop);
					buildStr.append("fieldNumber:").append(fieldNumber).append(" is PriceProp.").append(SPLITCHAR);
				} else if (prop instanceof FlexProp) {
					// Flex fields get no column; the message added to errorStr also means this run
					// ends with a notification and skips the hide pass.
					buildStr.append("fieldNumber:").append(fieldNumber).append(" is FlexProp.").append(SPLITCHAR);
					errorStr.append(String.format(
							ResManager.loadKDString("字段[%1$s]%2$s为弹性域类型，暂不支持自动创建报表列，请在业务报表中自行建立该弹性域字段.",
									"ReportExtBasePlugin_01", "mpscmm-msplan-formplugin"),
									fieldNumber,captionName))
									.append(SPLITCHAR);
					continue;
				} else if (prop instanceof OrgProp) {
					addReportColumn = genOrgBaseDataColumn((OrgProp) prop);
					buildStr.append("fieldNumber:").append(fieldNumber).append(" is OrgProp.").append(SPLITCHAR);
				} else if (prop instanceof LongProp) {
					addReportColumn = genLongColumn((LongProp) prop);
					buildStr.append("fieldNumber:").append(fieldNumber).append(" is LongProp.").append(SPLITCHAR);
				} else if (prop instanceof BigIntProp) {
					addReportColumn = genBigIntColumn((BigIntProp) prop);
					buildStr.append("fieldNumber:").append(fieldNumber).append(" is LongProp.").append(SPLITCHAR);
				} else if (prop instanceof IntegerProp) {
					addReportColumn = genIntegerColumn((IntegerProp) prop);
					buildStr.append("fieldNumber:").append(fieldNumber).append(" is IntegerProp.").append(SPLITCHAR);
				} else if (prop instanceof DecimalProp) {
					addReportColumn = genDecimalColumn((DecimalProp) prop);
					buildStr.append("fieldNumber:").append(fieldNumber).append(" is DecimalProp.").append(SPLITCHAR);
				} else if (prop instanceof TextProp) {
					addReportColumn = genTextColumn((TextProp) prop);
					buildStr.append("fieldNumber:").append(fieldNumber).append(" is TextProp.").append(SPLITCHAR);
				} else if (prop instanceof BasedataProp) {
					buildStr.append("fieldNumber:").append(fieldNumber).append(" is BasedataProp.").append(SPLITCHAR);
					addReportColumn = genBaseDataColumn((BasedataProp) prop);
				} else if (prop instanceof MulBasedataProp) {
					buildStr.append("fieldNumber:").append(fieldNumber).append(" is MulBasedataProp.").append(SPLITCHAR);
					addReportColumn = genMulBasedataReportColumn((MulBasedataProp) prop);
				} else if (prop instanceof MulComboProp) {
					buildStr.append("fieldNumber:").append(fieldNumber).append(" is MulComboProp.").append(SPLITCHAR);
					addReportColumn = genMulComboReportColumn((MulComboProp) prop);
				} else {
					// Any property type not matched above becomes a plain text column keyed by the
					// field name.
					buildStr.append("fieldNumber:").append(fieldNumber).append(" is unsupplort type,display with text.").append(SPLITCHAR);
					addReportColumn = genDefaultColumn(prop);
				}
				// A new column configured as unvisible is still added but hidden, so it exists on
				// the report without showing; the caption uses the same fallback to the property's
				// display name.
				if (addReportColumn != null) {
					if(fieldunvisible) {
						addReportColumn.setHide(true);
						buildStr.append("fieldNumber:").append(fieldNumber).append(" setHide = true.").append(SPLITCHAR);
					}
					addReportColumn.setCaption(StringUtils.isEmpty(captionName) ? prop.getDisplayName() : new LocaleString(captionName));
					columnList.add(addReportColumn);
				}
			} catch (Exception e) {
				// A failure on one field stops the loop with break, so later entries are not
				// processed, while columns already appended stay in the list.
				logger.error(e);
				String error = this.getSimpleExceptionString(e);
				errorStr.append(String.format(
						ResManager.loadKDString("字段[%1$s]%2$s在构建报表列时发生错误:%3$s.",
								"ReportExtBasePlugin_03", "mpscmm-msplan-formplugin"), fieldNumber,captionName,error)).append(SPLITCHAR);
				break;
			}
		}
		// Any collected error, from a flex field, a clone failure or an exception, shows one
		// notification and returns before existing columns are hidden and before the build flag is
		// set.
		if(errorStr != null && errorStr.length()  > 0) {
			this.getView().showErrorNotification(errorStr.toString());
			long costTime = System.currentTimeMillis() - startTime;
			logger.info("mpscmm-msplan-ReportExtBasePlugin,build dynamic column allCost:" + costTime + "ms");
			return;
		}
		// Hides each visible existing column whose key is not in the display set. Example:
		// existing columns a, b and c, with a configured visible and b configured unvisible,
		// leaves a shown and hides b and c.
		if(!existColumnMap.isEmpty()) {
			for (Map.Entry<String, ReportColumn> existsMap : existColumnMap.entrySet()) {
				String fieldNumber = existsMap.getKey();
				ReportColumn reportColumn = existsMap.getValue();
				if(!reportColumn.isHide() && !displayFieldNumberSet.contains(fieldNumber)) {
					reportColumn.setHide(true);
					buildStr.append("fieldNumber:").append(fieldNumber).append(" setHide = true.").append(SPLITCHAR);
				}
			}
		}
		if(buildStr != null && buildStr.length()  > 0) {
			logger.info(buildStr.toString());
		}
		// Written only on a run that ends without errors; a run that hit an error leaves the
		// page-cache flag unset.
		this.setIsBuildEnd();
		long costTime = System.currentTimeMillis() - startTime;
		logger.info("mpscmm-msplan-ReportExtBasePlugin,build dynamic column allCost:" + costTime + "ms");
	}
	
	/**
	 * 生成物料基础资料报表列
	 * @param prop
	 * @return
	 */
	public ReportColumn genMaterialBaseDataColumn(MaterielProp prop) {
		// Builds a basedata column from the field name and the referenced entity, and takes the
		// display property from the field so the column shows that attribute of the referenced
		// record.
		ReportColumn column = new ReportColumn();
		final String fieldKey = prop.getName();
		final String entityId = prop.getBaseEntityId();
		column = ReportColumn.createBaseDataColumn(fieldKey, entityId);
		column.setDisplayProp(prop.getDisplayProp());
		column.setEntityId(prop.getBaseEntityId());
		column.setFieldProperty(prop);
		return column;
	}
	
	/**
	 * 生成OrgProp基础资料报表列.
	 * @param prop
	 * @return
	 */
	public ReportColumn genOrgBaseDataColumn(OrgProp prop) {
		// Same construction as the material column, applied to an organisation field.
		ReportColumn column = new ReportColumn();
		final String fieldKey = prop.getName();
		final String entityId = prop.getBaseEntityId();
		column = ReportColumn.createBaseDataColumn(fieldKey, entityId);
		column.setDisplayProp(prop.getDisplayProp());
		column.setEntityId(prop.getBaseEntityId());
		column.setFieldProperty(prop);
		return column;
	}
	
	/**
	 * 生成基础资料报表列.
	 * 
	 * @param prop
	 * @return
	 */
	public ReportColumn genBaseDataColumn(BasedataProp prop) {
		// Generic basedata column, reached only by basedata properties that no more specific
		// branch above has matched.
		ReportColumn column = new ReportColumn();
		final String fieldKey = prop.getName();
		final String entityId = prop.getBaseEntityId();
		column = ReportColumn.createBaseDataColumn(fieldKey, entityId);
		column.setDisplayProp(prop.getDisplayProp());
		column.setEntityId(prop.getBaseEntityId());
		column.setFieldProperty(prop);
		return column;
	}

	/**
	 * 生成UnitProp基础资料报表列
	 * 
	 * @param prop
	 * @return ReportColumn
	 */
	public ReportColumn genUnitColumn(UnitProp prop) {
		// Built like the other basedata columns, with field type "unit" added to tag it.
		ReportColumn column = new ReportColumn();
		final String fieldKey = prop.getName();
		final String entityId = prop.getBaseEntityId();
		column = ReportColumn.createBaseDataColumn(fieldKey, entityId);
		column.setDisplayProp(prop.getDisplayProp());
		column.setEntityId(prop.getBaseEntityId());
		column.setFieldProperty(prop);
		column.setFieldType("unit");
		return column;
	}

	/**
	 * 生成FlexProp报表列。
	 * 
	 * @param prop
	 * @return ReportColumn
	 */
	public ReportColumn genFlexColumn(FlexProp prop) {
		ReportColumn column = new ReportColumn();
		final String fieldKey = prop.getName();
		// Links the column to the property's ref-id name and fixes the display property to "name"
		// instead of reading it from the field.
		column.setRefBasedataProp(prop.getRefIdPropName());
		column.setFieldKey(fieldKey);
		column.setDisplayProp("name");
		column.setEntityId(prop.getBaseEntityId());
		column.setFieldProperty(prop);
		column.setFieldType("flex");
		return column;
	}

	/**
	 * 生成CurrencyPrpo报表列。
	 * 
	 * @param prop
	 * @return ReportColumn
	 */
	public ReportColumn genCurrencyColumn(CurrencyProp prop) {
		ReportColumn column = new ReportColumn();
		final String fieldKey = prop.getName();
		final String entityId = prop.getBaseEntityId();
		// Basedata column for a currency field, tagged with field type "currency".
		column = ReportColumn.createBaseDataColumn(fieldKey, entityId);
		column.setDisplayProp(prop.getDisplayProp());
		column.setEntityId(prop.getBaseEntityId());
		column.setFieldProperty(prop);
		column.setFieldType("currency");
		return column;
	}

	/**
	 * 生成AmountProp报表列。
	 *    
	 * @param prop
	 * @return ReportColumn
	 */
	public ReportColumn genAmountColumn(AmountProp prop) {
		ReportColumn column = new ReportColumn();
		final String fieldKey = prop.getName();
		column.setFieldKey(fieldKey);
		column.setFieldProperty(prop);
		// Zero display and scale are copied from the field, so amounts round to the same number of
		// decimals as the entity field.
		column.setZeroShow(prop.isZeroShow());
		column.setScale(prop.getScale());
		column.setFieldType("amount");
		return column;
	}

	/**
	 * 生成PricePrpo单价报表列。
	 * @param prop
	 * @return ReportColumn
	 */
	public ReportColumn genPriceColumn(PriceProp prop) {
		ReportColumn column = new ReportColumn();
		final String fieldKey = prop.getName();
		column.setFieldKey(fieldKey);
		column.setFieldProperty(prop);
		// Same settings as the amount column, tagged "price".
		column.setZeroShow(prop.isZeroShow());
		column.setScale(prop.getScale());
		column.setFieldType("price");
		return column;
	}

	/**
	 * 生成数量报表列。
	 * @param prop
	 * @return
	 */
	public ReportColumn genQtyColumn(QtyProp prop) {
		ReportColumn column = new ReportColumn();
		final String fieldKey = prop.getName();
		column.setFieldKey(fieldKey);
		column.setFieldProperty(prop);
		column.setZeroShow(prop.isZeroShow());
		column.setScale(prop.getScale());
		// Passes the field's related unit as the column's measure-unit field, alongside the scale
		// and zero-show settings taken from the quantity field.
		column.setMeasureUnitField(prop.getRelatedUnit());
		column.setFieldType("qty");
		return column;
	}

	/**
	 * 生成DatePrpo日期报表列。
	 * @param prop
	 * @return
	 */
	public ReportColumn genDateColumn(DateProp prop) {
		ReportColumn column = new ReportColumn();
		final String fieldKey = prop.getName();
		column.setFieldKey(fieldKey);
		column.setFieldProperty(prop);
		column.setFieldType("date");
		return column;
	}

	/**
	 * 生成DateTimePrpo日期含时报表列。
	 * @param prop
	 * @return
	 */
	public ReportColumn genDateTimeColumn(final DateTimeProp prop) {
		DateTimeReportColumn column = new DateTimeReportColumn();
		final String fieldKey = prop.getName();
		column.setFieldKey(fieldKey);
		column.setFieldType("date");
		column.setFieldProperty(prop);
		// The mask is fixed to date plus time to the second, whatever format the field itself
		// uses.
		column.setMask("yyyy-MM-dd HH:mm:ss");
		return column;
	}
	
	/**
	 * 生成多选枚举列.
	 * @param prop
	 * @return
	 */
	public ReportColumn genMulComboReportColumn(MulComboProp prop) {
		// Only the key and the property are set; the item list is not copied here, unlike the
		// single-choice combo column.
		MulComboReportColumn column = new MulComboReportColumn();
		final String fieldKey = prop.getName();
		column.setFieldKey(fieldKey);
		column.setFieldProperty(prop);
		return column;
	}

	/**
	 * 生成多基础资料列。
	 * @param prop
	 * @return
	 */
	public ReportColumn genMulBasedataReportColumn(MulBasedataProp prop) {
		// Only the key and the property are set, with no entity id or display property.
		MulBasedataReportColumn column = new MulBasedataReportColumn();
		final String fieldKey = prop.getName();
		column.setFieldKey(fieldKey);
		column.setFieldProperty(prop);
		return column;
	}

	/**
	 * 生成LongProp报表列。
	 * @param prop
	 * @return ReportColumn
	 */
	public ReportColumn genLongColumn(LongProp prop) {
		ReportColumn column = new ReportColumn();
		final String fieldKey = prop.getName();
		column.setFieldKey(fieldKey);
		column.setFieldProperty(prop);
		// Stored with field type "bigint", the same tag the BigIntProp column uses, and with zero
		// display copied from the field.
		column.setFieldType("bigint");
		column.setZeroShow(prop.isZeroShow());
		return column;
	}
	
	/**
	 * 生成 BigIntProp 报表列。
	 * @param prop
	 * @return
	 */
	public ReportColumn genBigIntColumn(BigIntProp prop) {
		ReportColumn column = new ReportColumn();
		final String fieldKey = prop.getName();
		column.setFieldKey(fieldKey);
		column.setFieldProperty(prop);
		column.setFieldType("bigint");
		column.setZeroShow(prop.isZeroShow());
		return column;
	}

	/**
	 * 生成BooleanProp报表列。
	 * @param prop
	 * @return ReportColumn
	 */
	public ReportColumn genBooleanColumn(BooleanProp prop) {
		ReportColumn column = new ReportColumn();
		final String fieldKey = prop.getName();
		column.setFieldKey(fieldKey);
		column.setFieldProperty(prop);
		// Field type "checkbox" with report show style 1 taken as given.
		column.setFieldType("checkbox");
		column.setCheckBoxReportShowStyle(1);
		return column;
	}

	/**
	 * 生成DecimalProp报表列。
	 * 
	 * @param prop
	 * @return ReportColumn
	 */
	public ReportColumn genDecimalColumn(DecimalProp prop) {
		// Decimal column right-aligned through a ColumnStyle, with scale and zero display copied
		// from the field.
		DecimalReportColumn column = new DecimalReportColumn();
		final String fieldKey = prop.getName();
		column.setFieldKey(fieldKey);
		column.setFieldProperty(prop);
		column.setFieldType("decimal");
		column.setZeroShow(prop.isZeroShow());
		column.setScale(prop.getScale());
		ColumnStyle columnStyle = new ColumnStyle();
		columnStyle.setTextAlign("right");
		column.setStyle(columnStyle);
		return column;
	}

	/**
	 * 生成BaseUnitqtyProp报表列。
	 * @param prop
	 * @return ReportColumn
	 */
	public ReportColumn genBaseUnitqtyColumn(BaseUnitqtyProp prop) {
		// Like the decimal column, but tagged "baseunitqty" and linked to the field's related
		// unit.
		DecimalReportColumn column = new DecimalReportColumn();
		final String fieldKey = prop.getName();
		column.setFieldKey(fieldKey);
		column.setFieldProperty(prop);
		column.setFieldType("baseunitqty");
		column.setMeasureUnitField(prop.getRelatedUnit());
		column.setZeroShow(prop.isZeroShow());
		column.setScale(prop.getScale());
		ColumnStyle columnStyle = new ColumnStyle();
		columnStyle.setTextAlign("right");
		column.setStyle(columnStyle);
		return column;
	}

	/**
	 * 生成TextProp报表列。
	 * @param prop
	 * @return ReportColumn
	 */
	public ReportColumn genTextColumn(TextProp prop) {
		ReportColumn column = new ReportColumn();
		final String fieldKey = prop.getName();
		column.setFieldKey(fieldKey);
		column.setFieldProperty(prop);
		column.setFieldType("text");
		return column;
	}

	/**
	 * 生成默认类型报表列。
	 * @param prop
	 * @return ReportColumn
	 */
	public ReportColumn genDefaultColumn(IDataEntityProperty prop) {
		// Carries only the key and the text type; no property is attached, unlike the other
		// factory methods.
		ReportColumn column = new ReportColumn();
		final String fieldKey = prop.getName();
		column.setFieldKey(fieldKey);
		column.setFieldType("text");
		return column;
	}

	/**
	 * 生成固定值列
	 * @param prop
	 * @return
	 */
	public ReportColumn genCombColumn(ComboProp prop) {
		ComboReportColumn column = new ComboReportColumn();
		String fieldKey = prop.getName();
		column.setFieldKey(fieldKey);
		List<ValueMapItem> itemList = prop.getComboItems();
		// Drops null items and repeated values, keeping the first item for each value. Example:
		// items with values A, B, A give a list of A and B, with the first A's label.
		List<ValueMapItem> addItemList = new ArrayList<ValueMapItem>(16);
		Set<String> valueSet = new HashSet<String>(16);
		for (ValueMapItem vi : itemList) {
			if (vi != null && valueSet.add(vi.getValue())) {
				addItemList.add(vi);
			}
		}
		column.setComboItems(addItemList);
		column.setDisplayProp("name");
		column.setFieldType("combofield");
		return column;
	}

	/**
	 * 生成IntegerProp报表列。
	 * @param prop
	 * @return
	 */
	public ReportColumn genIntegerColumn(IntegerProp prop) {
		ReportColumn column = new ReportColumn();
		final String fieldKey = prop.getName();
		column.setFieldKey(fieldKey);
		column.setFieldProperty(prop);
		column.setFieldType("integer");
		return column;
	}
	
	/**
	 * 获取报表实体
	 * @return
	 */
	public String getReportEntity(ReportQueryParam queryParam) {
		// Default empty key, which makes buildDynColumn return at once; a subclass overrides this
		// to name the report's entity.
		return "";
	}
	
	/**
	 * 获取报表列表标识
	 * @return
	 */
	public  String getReportListAp() {
		// Key of the report list control that buildDynColumn casts to ReportList; override it when
		// the form uses a different key.
		return "reportlistap";
	}
	
	/**
	 * 获得需要获取的属性字符串 
	 * @return
	 */
	private String getSelectProperties() {
		// The property list must cover every value buildDynColumn reads from the model and its
		// entries; one left out here would not be loaded.
		StringBuilder sf = new StringBuilder(200);
		sf.append("id,");
		sf.append("number,");
		sf.append("columnentryentity.fieldnumber,");
		sf.append("columnentryentity.fieldname,");
		sf.append("columnentryentity.fieldunvisible");
		return sf.toString();
	}
	
	/**
	 * 获得报表模型对象.
	 * @param reportEntity
	 * @return
	 */
	private DynamicObject getReportExtModel(String reportEntity) {
		// Matches the model by report entity, with enable = "1" and status = "C" as further
		// conditions.
		QFilter qFilter = new QFilter("reportentity","=",reportEntity);
		qFilter.and(new QFilter("enable","=","1"));
		qFilter.and(new QFilter("status","=","C"));
		return BusinessDataServiceHelper.loadSingleFromCache("msplan_reportextmodel", this.getSelectProperties(), new QFilter[] {qFilter});
	}
	
	/**
	 * 根据缓存判断是否构建完成
	 * @return
	 */
	private boolean isBuildEnd() {
		// Reads the flag written by setIsBuildEnd; the comparison ignores case, and an absent key
		// reads as false.
		String isBuildEnd = this.getPageCache().get("isBuildEnd");
		return (isBuildEnd != null && "true".equalsIgnoreCase(isBuildEnd));
	}
	
	/**
	 * 构建完成标识.
	 */
	private void setIsBuildEnd(){
		this.getPageCache().put("isBuildEnd", "true");
	}
	
	/**
	 * 获得已存在的报表列，按字段标识索引
	 * @param columnList
	 * @return
	 */
	private Map<String,ReportColumn> getExistsColumnMap(List<AbstractReportColumn> columnList){
		// Returns an empty map for an empty column list, which then makes the hide pass do
		// nothing.
		Map<String,ReportColumn> existColumnMap = new HashMap<String, ReportColumn>(16);
		if(!columnList.isEmpty()) {
			for(int i=0;i< columnList.size();i++) {
				// Only plain columns are indexed; a grouped column header is passed over. If two
				// columns share a field key, the later one wins the map entry.
				if(!(columnList.get(i) instanceof ReportColumn)) {
					continue;
				}
				ReportColumn existColumn = (ReportColumn) columnList.get(i);
				existColumnMap.put(existColumn.getFieldKey(), existColumn);
			}
		}
		return existColumnMap;
	}
	
	/**
	 * 获得异常精简详情
	 * @param ex
	 * @return
	 */
	private String getSimpleExceptionString(Exception ex) {
		String msg = ex.getMessage();
		// Falls back to the full stack-trace text when the exception carries no message, for
		// example an exception thrown without one.
		if (StringUtils.isEmpty(msg)) {
			msg =ExceptionUtils.getExceptionStackTraceMessage(ex);
		}
		return msg;
	}
	
	/**
	 * 复制属性
	 * @param prop
	 * @return
	 */
	private IDataEntityProperty copyProp(IDataEntityProperty prop,StringBuilder errorStr){
		try {
			// Basedata fields, including any subtype, get a new ref-id property named after the
			// field. Example: a field "material" gets "material_id". With a blank alias the ref-id
			// is ignored for the database; otherwise it takes the field's alias and table group.
			if(prop instanceof BasedataProp) {
				BasedataProp copyProp = (BasedataProp)prop.clone();
				DynamicSimpleProperty pRefId = copyProp.createRefIDProp();
				pRefId.setPrimaryKey(false);
				if (StringUtils.isBlank(prop.getAlias())) {
					pRefId.setDbIgnore(true);
				} else {
					pRefId.setAlias(prop.getAlias());
					pRefId.setTableGroup(prop.getTableGroup());
				}
				pRefId.setName(prop.getName() + "_id");
				copyProp.setRefIdPropName(prop.getName() + "_id");
				copyProp.setRefIdProp(pRefId);
				return copyProp;
			}else {
				return (IDataEntityProperty)prop.clone();
			}
		} catch (CloneNotSupportedException e) {
			// On a clone failure the error is logged and queued; control then falls through,
			// returning the uncloned property, so the field is still processed but the run ends
			// with a notification.
			logger.error(e);
			String error = this.getSimpleExceptionString(e);
			errorStr.append(String.format(
					ResManager.loadKDString("字段[%1$s]在Clone Object Prop 发生错误:%2$s.",
							"ReportExtBasePlugin_04", "mpscmm-msplan-formplugin"), prop.getName(),error)).append(SPLITCHAR);
		}
		return prop;
	}
	
}
