/*
 * Builds a greenDAO schema with version 1 and the model package as its default package. It
 * registers every entity with its columns and writes the generated entity and DAO classes into the
 * app's source tree. main creates the schema, trySetupEntity adds the entities, and generateAll
 * emits the code. Entities must be added before generation, because generateAll only sees what the
 * schema holds at that moment.
 */
package net.eldazo.sahara.tool;

import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Schema;

public class Generator {

  public static void main(String args[]) throws Exception {
    // The version number and the default package are written into the generated classes. The
    // entities below therefore land in net.eldazo.sahara.model, where WalkingStep lives.
    Schema schema = new Schema(1, "net.eldazo.sahara.model");
    trySetupEntity(schema);
    // The output path is relative to the working directory. The generator has to be run from the
    // project root for the files to reach the app's source folder.
    new DaoGenerator().generateAll(schema, "./app/src/main/java");
  }

  private static void trySetupEntity(Schema schema) {
    // 走路步数
    Entity walkingStep = schema.addEntity("WalkingStep");
    // Auto-increment long primary key. StepService treats a null or zero id as not yet stored and
    // inserts; otherwise it updates.
    walkingStep.addIdProperty().autoincrement().primaryKey(); // id
    walkingStep.addStringProperty("stepStart"); // 开始步数
    walkingStep.addStringProperty("stepEnd"); // 结束步数
    walkingStep.addLongProperty("time"); // 时间
    walkingStep.addDoubleProperty("calorie"); // 卡路里

    // 跑步步数
    Entity runningStep = schema.addEntity("RunningStep");
    runningStep.addIdProperty().autoincrement().primaryKey(); // id
    runningStep.addStringProperty("stepStart"); // 开始步数
    runningStep.addStringProperty("stepEnd"); // 结束步数
    runningStep.addLongProperty("time"); // 时间
    runningStep.addDoubleProperty("calorie"); // 卡路里

    // 目标数目
    Entity targetStep = schema.addEntity("TargetStep");
    // TargetStep gets no generated id. The long type column is itself the primary key, so each
    // type value can hold only one row.
    targetStep.addLongProperty("type").primaryKey(); // 目标类型
    targetStep.addIntProperty("targetCount"); // 数目

    // 目标体重
    Entity targetHeight = schema.addEntity("TargetWeight");
    targetHeight.addIdProperty().autoincrement().primaryKey(); // id
    // Each of the two weights is split over two int columns, one for the KG part and one for the G
    // part.
    targetHeight.addIntProperty("curWeightKG"); 
    targetHeight.addIntProperty("curWeightG"); 
    targetHeight.addIntProperty("futWeightKG");
    targetHeight.addIntProperty("futWeightG"); 
    targetHeight.addLongProperty("startTime"); // 开始时间
    targetHeight.addLongProperty("endTime"); // 结束时间
    // The entry date is stored as three separate int columns, not as one timestamp.
    targetHeight.addIntProperty("year"); // 体重录入时间
    targetHeight.addIntProperty("month");
    targetHeight.addIntProperty("day");
    
    // 跑步公里段
    Entity runKilometer = schema.addEntity("RunKilometer");
    runKilometer.addIdProperty().autoincrement().primaryKey(); // id
    runKilometer.addLongProperty("runId");
    runKilometer.addStringProperty("distance"); // 总的跑步距离
    // StepService finds rows by RUN_ID together with KMNUM, and by the highest _id for a RUN_ID.
    // runId is what ties kilometre segments to one run.
    runKilometer.addIntProperty("KMNum"); // 公里段
    runKilometer.addIntProperty("steps"); // 步数
    runKilometer.addFloatProperty("calorie"); // 卡路里
    runKilometer.addLongProperty("time"); // 用时
    
    // 日常历史记录
    Entity walkHistory = schema.addEntity("WalkHistory");
    walkHistory.addIdProperty().autoincrement().primaryKey(); // id
    walkHistory.addStringProperty("DayData"); // 年月日
    walkHistory.addIntProperty("goal"); // 目标
    walkHistory.addFloatProperty("weight"); // 体重
    walkHistory.addLongProperty("time");  // 时间
    walkHistory.addBooleanProperty("isSync"); // 是否同步
    
    // 跑步历史记录
    Entity runHistory = schema.addEntity("RunHistory");
    runHistory.addIdProperty().autoincrement().primaryKey(); // id
    runHistory.addStringProperty("DayData"); // 年月日
    runHistory.addIntProperty("goal"); // 目标
    runHistory.addFloatProperty("weight"); // 体重
    runHistory.addLongProperty("time");  // 时间
    runHistory.addBooleanProperty("isSync"); // 是否同步
    
    // 公里段历史记录
    Entity runKmHis = schema.addEntity("RunKilometerHistory");
    runKmHis.addIdProperty().autoincrement().primaryKey(); // id
    runKmHis.addLongProperty("runId");
    runKmHis.addStringProperty("DayData"); // 年月日
    runKmHis.addStringProperty("points"); // 路径
    runKmHis.addIntProperty("goal"); // 目标
    runKmHis.addLongProperty("time");  // 时间
    runKmHis.addBooleanProperty("isSync"); // 是否同步
    
    // 体重
    Entity weight = schema.addEntity("Weight");
    weight.addIdProperty().autoincrement().primaryKey(); // id
    weight.addFloatProperty("weight"); // 体重
    weight.addLongProperty("time"); // 时间
    weight.addBooleanProperty("isSync"); // 是否同步
    
    Entity heart = schema.addEntity("Heart");
    // Same auto-increment primary key as the other entities; here the two calls are chained in the
    // reverse order.
    heart.addIdProperty().primaryKey().autoincrement();
    heart.addLongProperty("time"); // 时间
    heart.addIntProperty("heartRate");
    heart.addBooleanProperty("isSync");
  }
}
