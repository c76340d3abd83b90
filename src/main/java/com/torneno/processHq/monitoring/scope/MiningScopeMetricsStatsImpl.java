/*
 * Holds one immutable set of mining scope view statistics: two overall totals, eight
 * average/max/min triples and five counts of views that use a given filter kind, 31 values in all.
 * Callers get a builder from builder(), set any subset of values with chained setters, and call
 * build(). build() passes every value by position to the package-private constructor. The
 * resulting object exposes its final fields only through the interface getters, and it defines
 * equality, hashing and text output over all 31 values. Values the builder never received arrive
 * as 0 or 0.0, and no code here checks ranges or relations between values.
 */
package com.torneno.processHq.monitoring.scope;

import java.util.Objects;

/**
 * Data Holder Value Object that stores the metrics stats for all mining scope views.
 */
public final class MiningScopeMetricsStatsImpl implements MiningScopeMetricsStats {
  /**
   * Kept apart from the per-process and per-view statistics; like every field here it is final and
   * is set once in the constructor.
   */
  private final int totalInvalidViews;
  private final int numberOfCreatedViews;
  /**
   * Starts the per-process triple. The average is a double, so a fractional mean can be kept (for
   * example 2.5 from 5 views over 2 processes), while the max and min on the next two lines are
   * whole ints. Values are stored as given, so no relation such as min <= average <= max is
   * enforced.
   */
  private final double averageCreatedViewsPerProcess;
  private final int maxCreatedViewsPerProcess;
  private final int minCreatedViewsPerProcess;
  /**
   * From here to the duration fields, each filter kind has an average, a max and a min per view,
   * in that order. The same average-max-min order repeats in the constructor parameters, equals,
   * hashCode, toString, the builder fields and build().
   */
  private final double averageAttributeFiltersPerView;
  private final int maxAttributeFiltersPerView;
  private final int minAttributeFiltersPerView;
  /**
   * Attribute values per view form a triple separate from the attribute filter count above; the
   * two are stored independently and nothing ties one to the other.
   */
  private final double averageAttributeValuesPerView;
  private final int maxAttributeValuesPerView;
  private final int minAttributeValuesPerView;
  private final double averageActivityFiltersPerView;
  private final int maxActivityFiltersPerView;
  private final int minActivityFiltersPerView;
  /**
   * Merged activity filters have their own triple but, unlike plain activity filters, no matching
   * viewsWith counter among the last five fields.
   */
  private final double averageMergedActivityFiltersPerView;
  private final int maxMergedActivityFiltersPerView;
  private final int minMergedActivityFiltersPerView;
  /**
   * Direct and indirect sequence filters are kept as two separate triples here and as two separate
   * counters below, so each needs its own setter and getter.
   */
  private final double averageDirectSequenceFiltersPerView;
  private final int maxDirectSequenceFiltersPerView;
  private final int minDirectSequenceFiltersPerView;
  private final double averageIndirectSequenceFiltersPerView;
  private final int maxIndirectSequenceFiltersPerView;
  private final int minIndirectSequenceFiltersPerView;
  private final double averageDurationFiltersPerView;
  private final int maxDurationFiltersPerView;
  private final int minDurationFiltersPerView;
  /**
   * The five counters from here on hold numbers of views, not per-view statistics: one each for
   * attribute, activity, direct sequence, indirect sequence and duration filters. Attribute values
   * and merged activity filters have no counter.
   */
  private final int viewsWithAttributeFilter;
  private final int viewsWithActivityFilter;
  private final int viewsWithDirectSequenceFilter;
  private final int viewsWithIndirectSequenceFilter;
  private final int viewsWithDurationFilter;

  /**
   * Package-private, so code outside this package has to go through builder(). It takes all 31
   * values by position, and because runs of int parameters sit side by side, swapping two of them
   * in a call still compiles and silently stores each value in the wrong field.
   */
  MiningScopeMetricsStatsImpl(
      int totalInvalidViews,
      int numberOfCreatedViews,
      double averageCreatedViewsPerProcess,
      int maxCreatedViewsPerProcess,
      int minCreatedViewsPerProcess,
      double averageAttributeFiltersPerView,
      int maxAttributeFiltersPerView,
      int minAttributeFiltersPerView,
      double averageAttributeValuesPerView,
      int maxAttributeValuesPerView,
      int minAttributeValuesPerView,
      double averageActivityFiltersPerView,
      int maxActivityFiltersPerView,
      int minActivityFiltersPerView,
      double averageMergedActivityFiltersPerView,
      int maxMergedActivityFiltersPerView,
      int minMergedActivityFiltersPerView,
      double averageDirectSequenceFiltersPerView,
      int maxDirectSequenceFiltersPerView,
      int minDirectSequenceFiltersPerView,
      double averageIndirectSequenceFiltersPerView,
      int maxIndirectSequenceFiltersPerView,
      int minIndirectSequenceFiltersPerView,
      double averageDurationFiltersPerView,
      int maxDurationFiltersPerView,
      int minDurationFiltersPerView,
      int viewsWithAttributeFilter,
      int viewsWithActivityFilter,
      int viewsWithDirectSequenceFilter,
      int viewsWithIndirectSequenceFilter,
      int viewsWithDurationFilter) {

    // Each argument is copied into its final field without checks; since all are primitives, later
    // changes by the caller cannot reach this object.
    this.totalInvalidViews = totalInvalidViews;
    this.numberOfCreatedViews = numberOfCreatedViews;
    this.averageCreatedViewsPerProcess = averageCreatedViewsPerProcess;
    this.maxCreatedViewsPerProcess = maxCreatedViewsPerProcess;
    this.minCreatedViewsPerProcess = minCreatedViewsPerProcess;
    this.averageAttributeFiltersPerView = averageAttributeFiltersPerView;
    this.maxAttributeFiltersPerView = maxAttributeFiltersPerView;
    this.minAttributeFiltersPerView = minAttributeFiltersPerView;
    this.averageAttributeValuesPerView = averageAttributeValuesPerView;
    this.maxAttributeValuesPerView = maxAttributeValuesPerView;
    this.minAttributeValuesPerView = minAttributeValuesPerView;
    this.averageActivityFiltersPerView = averageActivityFiltersPerView;
    this.maxActivityFiltersPerView = maxActivityFiltersPerView;
    this.minActivityFiltersPerView = minActivityFiltersPerView;
    this.averageMergedActivityFiltersPerView = averageMergedActivityFiltersPerView;
    this.maxMergedActivityFiltersPerView = maxMergedActivityFiltersPerView;
    this.minMergedActivityFiltersPerView = minMergedActivityFiltersPerView;
    this.averageDirectSequenceFiltersPerView = averageDirectSequenceFiltersPerView;
    this.maxDirectSequenceFiltersPerView = maxDirectSequenceFiltersPerView;
    this.minDirectSequenceFiltersPerView = minDirectSequenceFiltersPerView;
    this.averageIndirectSequenceFiltersPerView = averageIndirectSequenceFiltersPerView;
    this.maxIndirectSequenceFiltersPerView = maxIndirectSequenceFiltersPerView;
    this.minIndirectSequenceFiltersPerView = minIndirectSequenceFiltersPerView;
    this.averageDurationFiltersPerView = averageDurationFiltersPerView;
    this.maxDurationFiltersPerView = maxDurationFiltersPerView;
    this.minDurationFiltersPerView = minDurationFiltersPerView;
    this.viewsWithAttributeFilter = viewsWithAttributeFilter;
    this.viewsWithActivityFilter = viewsWithActivityFilter;
    this.viewsWithDirectSequenceFilter = viewsWithDirectSequenceFilter;
    this.viewsWithIndirectSequenceFilter = viewsWithIndirectSequenceFilter;
    this.viewsWithDurationFilter = viewsWithDurationFilter;
  }

  /**
   * Returns a new builder on each call, with every value at 0 or 0.0; the builder is a static
   * nested class, so no stats instance is needed first.
   */
  public static ProcessHqViewMetricsStatsBuilder builder() {
    return new ProcessHqViewMetricsStatsBuilder();
  }

  /**
   * Every getter from here to getViewsWithDurationFilter returns its stored field directly, so
   * repeated calls on one instance give the same value; equals and hashCode read through these
   * getters rather than the fields.
   */
  @Override
  public int getTotalInvalidViews() {
    return totalInvalidViews;
  }

  @Override
  public int getNumberOfCreatedViews() {
    return numberOfCreatedViews;
  }

  @Override
  public double getAverageCreatedViewsPerProcess() {
    return averageCreatedViewsPerProcess;
  }

  @Override
  public int getMaxCreatedViewsPerProcess() {
    return maxCreatedViewsPerProcess;
  }

  @Override
  public int getMinCreatedViewsPerProcess() {
    return minCreatedViewsPerProcess;
  }

  @Override
  public double getAverageAttributeFiltersPerView() {
    return averageAttributeFiltersPerView;
  }

  @Override
  public int getMaxAttributeFiltersPerView() {
    return maxAttributeFiltersPerView;
  }

  @Override
  public int getMinAttributeFiltersPerView() {
    return minAttributeFiltersPerView;
  }

  @Override
  public double getAverageAttributeValuesPerView() {
    return averageAttributeValuesPerView;
  }

  @Override
  public int getMaxAttributeValuesPerView() {
    return maxAttributeValuesPerView;
  }

  @Override
  public int getMinAttributeValuesPerView() {
    return minAttributeValuesPerView;
  }

  @Override
  public double getAverageActivityFiltersPerView() {
    return averageActivityFiltersPerView;
  }

  @Override
  public int getMaxActivityFiltersPerView() {
    return maxActivityFiltersPerView;
  }

  @Override
  public int getMinActivityFiltersPerView() {
    return minActivityFiltersPerView;
  }

  @Override
  public double getAverageMergedActivityFiltersPerView() {
    return averageMergedActivityFiltersPerView;
  }

  @Override
  public int getMaxMergedActivityFiltersPerView() {
    return maxMergedActivityFiltersPerView;
  }

  @Override
  public int getMinMergedActivityFiltersPerView() {
    return minMergedActivityFiltersPerView;
  }

  @Override
  public double getAverageDirectSequenceFiltersPerView() {
    return averageDirectSequenceFiltersPerView;
  }

  @Override
  public int getMaxDirectSequenceFiltersPerView() {
    return maxDirectSequenceFiltersPerView;
  }

  @Override
  public int getMinDirectSequenceFiltersPerView() {
    return minDirectSequenceFiltersPerView;
  }

  @Override
  public double getAverageIndirectSequenceFiltersPerView() {
    return averageIndirectSequenceFiltersPerView;
  }

  @Override
  public int getMaxIndirectSequenceFiltersPerView() {
    return maxIndirectSequenceFiltersPerView;
  }

  @Override
  public int getMinIndirectSequenceFiltersPerView() {
    return minIndirectSequenceFiltersPerView;
  }

  @Override
  public double getAverageDurationFiltersPerView() {
    return averageDurationFiltersPerView;
  }

  @Override
  public int getMaxDurationFiltersPerView() {
    return maxDurationFiltersPerView;
  }

  @Override
  public int getMinDurationFiltersPerView() {
    return minDurationFiltersPerView;
  }

  /**
   * The last five getters return counts of views; nothing here relates them to
   * getNumberOfCreatedViews or to the per-view averages.
   */
  @Override
  public int getViewsWithAttributeFilter() {
    return viewsWithAttributeFilter;
  }

  @Override
  public int getViewsWithActivityFilter() {
    return viewsWithActivityFilter;
  }

  @Override
  public int getViewsWithDirectSequenceFilter() {
    return viewsWithDirectSequenceFilter;
  }

  @Override
  public int getViewsWithIndirectSequenceFilter() {
    return viewsWithIndirectSequenceFilter;
  }

  @Override
  public int getViewsWithDurationFilter() {
    return viewsWithDurationFilter;
  }

  /**
   * Two instances are equal only when all 31 values match. Ints are compared with ==, and doubles
   * with Double.compare, so the doubles follow Double.equals semantics rather than the ==
   * operator.
   */
  @Override
  public boolean equals(Object o) {
    // An instance is always equal to itself, and this check skips the 31 comparisons in that case.
    if (this == o)
      return true;
    // The class is final, so this getClass test accepts exactly the objects an instanceof test
    // would, and it returns false for null.
    if (o == null || getClass() != o.getClass())
      return false;

    // The cast cannot fail, because the check above confirmed that o has this runtime class.
    MiningScopeMetricsStatsImpl that = (MiningScopeMetricsStatsImpl) o;

    // Double.compare returns 0 for two NaN values and nonzero for 0.0 against -0.0. So a NaN
    // average equals another NaN average, while 0.0 and -0.0 make otherwise identical snapshots
    // unequal, which matches how the boxed Double values hash in hashCode. The && chain stops at
    // the first differing value.
    return getTotalInvalidViews() == that.getTotalInvalidViews() &&
        getNumberOfCreatedViews() == that.getNumberOfCreatedViews() &&
        Double.compare(getAverageCreatedViewsPerProcess(), that.getAverageCreatedViewsPerProcess()) == 0 &&
        getMaxCreatedViewsPerProcess() == that.getMaxCreatedViewsPerProcess() &&
        getMinCreatedViewsPerProcess() == that.getMinCreatedViewsPerProcess() &&
        Double.compare(getAverageAttributeFiltersPerView(), that.getAverageAttributeFiltersPerView()) == 0 &&
        getMaxAttributeFiltersPerView() == that.getMaxAttributeFiltersPerView() &&
        getMinAttributeFiltersPerView() == that.getMinAttributeFiltersPerView() &&
        Double.compare(getAverageAttributeValuesPerView(), that.getAverageAttributeValuesPerView()) == 0 &&
        getMaxAttributeValuesPerView() == that.getMaxAttributeValuesPerView() &&
        getMinAttributeValuesPerView() == that.getMinAttributeValuesPerView() &&
        Double.compare(getAverageActivityFiltersPerView(), that.getAverageActivityFiltersPerView()) == 0 &&
        getMaxActivityFiltersPerView() == that.getMaxActivityFiltersPerView() &&
        getMinActivityFiltersPerView() == that.getMinActivityFiltersPerView() &&
        Double.compare(getAverageMergedActivityFiltersPerView(), that.getAverageMergedActivityFiltersPerView()) == 0 &&
        getMaxMergedActivityFiltersPerView() == that.getMaxMergedActivityFiltersPerView() &&
        getMinMergedActivityFiltersPerView() == that.getMinMergedActivityFiltersPerView() &&
        Double.compare(getAverageDirectSequenceFiltersPerView(), that.getAverageDirectSequenceFiltersPerView()) == 0 &&
        getMaxDirectSequenceFiltersPerView() == that.getMaxDirectSequenceFiltersPerView() &&
        getMinDirectSequenceFiltersPerView() == that.getMinDirectSequenceFiltersPerView() &&
        Double.compare(getAverageIndirectSequenceFiltersPerView(), that.getAverageIndirectSequenceFiltersPerView()) == 0
        &&
        getMaxIndirectSequenceFiltersPerView() == that.getMaxIndirectSequenceFiltersPerView() &&
        getMinIndirectSequenceFiltersPerView() == that.getMinIndirectSequenceFiltersPerView() &&
        Double.compare(getAverageDurationFiltersPerView(), that.getAverageDurationFiltersPerView()) == 0 &&
        getMaxDurationFiltersPerView() == that.getMaxDurationFiltersPerView() &&
        getMinDurationFiltersPerView() == that.getMinDurationFiltersPerView() &&
        getViewsWithAttributeFilter() == that.getViewsWithAttributeFilter() &&
        getViewsWithActivityFilter() == that.getViewsWithActivityFilter() &&
        getViewsWithDirectSequenceFilter() == that.getViewsWithDirectSequenceFilter() &&
        getViewsWithIndirectSequenceFilter() == that.getViewsWithIndirectSequenceFilter() &&
        getViewsWithDurationFilter() == that.getViewsWithDurationFilter();
  }

  /**
   * Covers the same 31 values as equals, so equal instances hash alike; any value added to equals
   * has to be added here too, or hash-based collections will misbehave.
   */
  @Override
  public int hashCode() {
    // Objects.hash boxes each value into a varargs array and folds it as result = 31 * result +
    // element hash, starting from 1, so argument order matters. For just the two ints 1 and 2 it
    // would give (31*1+1)*31+2 = 994. Doubles hash through Double.hashCode on their bit pattern,
    // consistent with the Double.compare tests in equals.
    return Objects.hash(getTotalInvalidViews(),
        getNumberOfCreatedViews(),
        getAverageCreatedViewsPerProcess(),
        getMaxCreatedViewsPerProcess(),
        getMinCreatedViewsPerProcess(),
        getAverageAttributeFiltersPerView(),
        getMaxAttributeFiltersPerView(),
        getMinAttributeFiltersPerView(),
        getAverageAttributeValuesPerView(),
        getMaxAttributeValuesPerView(),
        getMinAttributeValuesPerView(),
        getAverageActivityFiltersPerView(),
        getMaxActivityFiltersPerView(),
        getMinActivityFiltersPerView(),
        getAverageMergedActivityFiltersPerView(),
        getMaxMergedActivityFiltersPerView(),
        getMinMergedActivityFiltersPerView(),
        getAverageDirectSequenceFiltersPerView(),
        getMaxDirectSequenceFiltersPerView(),
        getMinDirectSequenceFiltersPerView(),
        getAverageIndirectSequenceFiltersPerView(),
        getMaxIndirectSequenceFiltersPerView(),
        getMinIndirectSequenceFiltersPerView(),
        getAverageDurationFiltersPerView(),
        getMaxDurationFiltersPerView(),
        getMinDurationFiltersPerView(),
        getViewsWithAttributeFilter(),
        getViewsWithActivityFilter(),
        getViewsWithDirectSequenceFilter(),
        getViewsWithIndirectSequenceFilter(),
        getViewsWithDurationFilter());
  }

  /**
   * Prints every field in declaration order; the label before the brace is the interface name, not
   * the class name, so the output reads MiningScopeMetricsStats{...}.
   */
  @Override
  public String toString() {
    // Reads the fields directly instead of through getters. String concatenation renders the
    // doubles, so an average of 2 shows as 2.0 and NaN shows as NaN.
    return "MiningScopeMetricsStats{" +
        "totalInvalidViews=" + totalInvalidViews +
        ", numberOfCreatedViews=" + numberOfCreatedViews +
        ", averageCreatedViewsPerProcess=" + averageCreatedViewsPerProcess +
        ", maxCreatedViewsPerProcess=" + maxCreatedViewsPerProcess +
        ", minCreatedViewsPerProcess=" + minCreatedViewsPerProcess +
        ", averageAttributeFiltersPerView=" + averageAttributeFiltersPerView +
        ", maxAttributeFiltersPerView=" + maxAttributeFiltersPerView +
        ", minAttributeFiltersPerView=" + minAttributeFiltersPerView +
        ", averageAttributeValuesPerView=" + averageAttributeValuesPerView +
        ", maxAttributeValuesPerView=" + maxAttributeValuesPerView +
        ", minAttributeValuesPerView=" + minAttributeValuesPerView +
        ", averageActivityFiltersPerView=" + averageActivityFiltersPerView +
        ", maxActivityFiltersPerView=" + maxActivityFiltersPerView +
        ", minActivityFiltersPerView=" + minActivityFiltersPerView +
        ", averageMergedActivityFiltersPerView=" + averageMergedActivityFiltersPerView +
        ", maxMergedActivityFiltersPerView=" + maxMergedActivityFiltersPerView +
        ", minMergedActivityFiltersPerView=" + minMergedActivityFiltersPerView +
        ", averageDirectSequenceFiltersPerView=" + averageDirectSequenceFiltersPerView +
        ", maxDirectSequenceFiltersPerView=" + maxDirectSequenceFiltersPerView +
        ", minDirectSequenceFiltersPerView=" + minDirectSequenceFiltersPerView +
        ", averageIndirectSequenceFiltersPerView=" + averageIndirectSequenceFiltersPerView +
        ", maxIndirectSequenceFiltersPerView=" + maxIndirectSequenceFiltersPerView +
        ", minIndirectSequenceFiltersPerView=" + minIndirectSequenceFiltersPerView +
        ", averageDurationFiltersPerView=" + averageDurationFiltersPerView +
        ", maxDurationFiltersPerView=" + maxDurationFiltersPerView +
        ", minDurationFiltersPerView=" + minDurationFiltersPerView +
        ", viewsWithAttributeFilter=" + viewsWithAttributeFilter +
        ", viewsWithActivityFilter=" + viewsWithActivityFilter +
        ", viewsWithDirectSequenceFilter=" + viewsWithDirectSequenceFilter +
        ", viewsWithIndirectSequenceFilter=" + viewsWithIndirectSequenceFilter +
        ", viewsWithDurationFilter=" + viewsWithDurationFilter +
        '}';
  }

  /**
   * Mutable collector for the 31 values. It holds one copy of each value and overwrites it on
   * every setter call, so the last value set wins. It has no validation and no synchronization,
   * and build() does not reset it, so one builder can produce several snapshots.
   */
  public static class ProcessHqViewMetricsStatsBuilder {
    /**
     * Unset fields keep Java's defaults of 0 and 0.0, which build() passes on unchanged, so a zero
     * in the result cannot be told apart from a value that was never set.
     */
    private int totalInvalidViews;
    private int numberOfCreatedViews;
    private double averageCreatedViewsPerProcess;
    private int maxCreatedViewsPerProcess;
    private int minCreatedViewsPerProcess;
    private double averageAttributeFiltersPerView;
    private int maxAttributeFiltersPerView;
    private int minAttributeFiltersPerView;
    private double averageAttributeValuesPerView;
    private int maxAttributeValuesPerView;
    private int minAttributeValuesPerView;
    private double averageActivityFiltersPerView;
    private int maxActivityFiltersPerView;
    private int minActivityFiltersPerView;
    private double averageMergedActivityFiltersPerView;
    private int maxMergedActivityFiltersPerView;
    private int minMergedActivityFiltersPerView;
    private double averageDirectSequenceFiltersPerView;
    private int maxDirectSequenceFiltersPerView;
    private int minDirectSequenceFiltersPerView;
    private double averageIndirectSequenceFiltersPerView;
    private int maxIndirectSequenceFiltersPerView;
    private int minIndirectSequenceFiltersPerView;
    private double averageDurationFiltersPerView;
    private int maxDurationFiltersPerView;
    private int minDurationFiltersPerView;
    private int viewsWithAttributeFilter;
    private int viewsWithActivityFilter;
    private int viewsWithDirectSequenceFilter;
    private int viewsWithIndirectSequenceFilter;
    private int viewsWithDurationFilter;

    /**
     * Every setter stores its argument and returns this builder, so calls chain in any order. For
     * example, builder().setTotalInvalidViews(3).setNumberOfCreatedViews(10).build() gives 3 and
     * 10, with every other value 0.
     */
    public ProcessHqViewMetricsStatsBuilder setTotalInvalidViews(int totalInvalidViews) {
      this.totalInvalidViews = totalInvalidViews;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setNumberOfCreatedViews(int numberOfCreatedViews) {
      this.numberOfCreatedViews = numberOfCreatedViews;
      return this;
    }

    /**
     * Average setters accept any double, including NaN or infinity, and store it unchanged; equals
     * treats two NaN averages as equal.
     */
    public ProcessHqViewMetricsStatsBuilder setAverageCreatedViewsPerProcess(double averageCreatedViewsPerProcess) {
      this.averageCreatedViewsPerProcess = averageCreatedViewsPerProcess;
      return this;
    }

    /**
     * Max and min are set by separate calls, and neither setter looks at the other, so a min set
     * above the max is stored as given.
     */
    public ProcessHqViewMetricsStatsBuilder setMaxCreatedViewsPerProcess(int maxCreatedViewsPerProcess) {
      this.maxCreatedViewsPerProcess = maxCreatedViewsPerProcess;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setMinCreatedViewsPerProcess(int minCreatedViewsPerProcess) {
      this.minCreatedViewsPerProcess = minCreatedViewsPerProcess;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setAverageAttributeFiltersPerView(double averageAttributeFiltersPerView) {
      this.averageAttributeFiltersPerView = averageAttributeFiltersPerView;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setMaxAttributeFiltersPerView(int maxAttributeFiltersPerView) {
      this.maxAttributeFiltersPerView = maxAttributeFiltersPerView;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setMinAttributeFiltersPerView(int minAttributeFiltersPerView) {
      this.minAttributeFiltersPerView = minAttributeFiltersPerView;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setAverageAttributeValuesPerView(double averageAttributeValuesPerView) {
      this.averageAttributeValuesPerView = averageAttributeValuesPerView;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setMaxAttributeValuesPerView(int maxAttributeValuesPerView) {
      this.maxAttributeValuesPerView = maxAttributeValuesPerView;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setMinAttributeValuesPerView(int minAttributeValuesPerView) {
      this.minAttributeValuesPerView = minAttributeValuesPerView;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setAverageActivityFiltersPerView(double averageActivityFiltersPerView) {
      this.averageActivityFiltersPerView = averageActivityFiltersPerView;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setMaxActivityFiltersPerView(int maxActivityFiltersPerView) {
      this.maxActivityFiltersPerView = maxActivityFiltersPerView;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setMinActivityFiltersPerView(int minActivityFiltersPerView) {
      this.minActivityFiltersPerView = minActivityFiltersPerView;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setAverageMergedActivityFiltersPerView(
        double averageMergedActivityFiltersPerView) {
      this.averageMergedActivityFiltersPerView = averageMergedActivityFiltersPerView;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setMaxMergedActivityFiltersPerView(int maxMergedActivityFiltersPerView) {
      this.maxMergedActivityFiltersPerView = maxMergedActivityFiltersPerView;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setMinMergedActivityFiltersPerView(int minMergedActivityFiltersPerView) {
      this.minMergedActivityFiltersPerView = minMergedActivityFiltersPerView;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setAverageDirectSequenceFiltersPerView(
        double averageDirectSequenceFiltersPerView) {
      this.averageDirectSequenceFiltersPerView = averageDirectSequenceFiltersPerView;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setMaxDirectSequenceFiltersPerView(int maxDirectSequenceFiltersPerView) {
      this.maxDirectSequenceFiltersPerView = maxDirectSequenceFiltersPerView;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setMinDirectSequenceFiltersPerView(int minDirectSequenceFiltersPerView) {
      this.minDirectSequenceFiltersPerView = minDirectSequenceFiltersPerView;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setAverageIndirectSequenceFiltersPerView(
        double averageIndirectSequenceFiltersPerView) {
      this.averageIndirectSequenceFiltersPerView = averageIndirectSequenceFiltersPerView;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setMaxIndirectSequenceFiltersPerView(int maxIndirectSequenceFiltersPerView) {
      this.maxIndirectSequenceFiltersPerView = maxIndirectSequenceFiltersPerView;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setMinIndirectSequenceFiltersPerView(int minIndirectSequenceFiltersPerView) {
      this.minIndirectSequenceFiltersPerView = minIndirectSequenceFiltersPerView;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setAverageDurationFiltersPerView(double averageDurationFiltersPerView) {
      this.averageDurationFiltersPerView = averageDurationFiltersPerView;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setMaxDurationFiltersPerView(int maxDurationFiltersPerView) {
      this.maxDurationFiltersPerView = maxDurationFiltersPerView;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setMinDurationFiltersPerView(int minDurationFiltersPerView) {
      this.minDurationFiltersPerView = minDurationFiltersPerView;
      return this;
    }

    /**
     * The viewsWith setters take counts of views; nothing compares them with the number of created
     * views or with each other.
     */
    public ProcessHqViewMetricsStatsBuilder setViewsWithAttributeFilter(int viewsWithAttributeFilter) {
      this.viewsWithAttributeFilter = viewsWithAttributeFilter;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setViewsWithActivityFilter(int viewsWithActivityFilter) {
      this.viewsWithActivityFilter = viewsWithActivityFilter;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setViewsWithDirectSequenceFilter(int viewsWithDirectSequenceFilter) {
      this.viewsWithDirectSequenceFilter = viewsWithDirectSequenceFilter;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setViewsWithIndirectSequenceFilter(int viewsWithIndirectSequenceFilter) {
      this.viewsWithIndirectSequenceFilter = viewsWithIndirectSequenceFilter;
      return this;
    }

    public ProcessHqViewMetricsStatsBuilder setViewsWithDurationFilter(int viewsWithDurationFilter) {
      this.viewsWithDurationFilter = viewsWithDurationFilter;
      return this;
    }

    /**
     * Each call creates a new immutable instance from the current values, so later setter calls
     * affect only later results. Setting totalInvalidViews to 1, building, then setting 2 and
     * building again gives two unequal snapshots.
     */
    public MiningScopeMetricsStatsImpl build() {
      // Arguments must follow the constructor's parameter order exactly. The compiler catches a
      // wrong count or a double in an int slot, but not two swapped values of the same type, such
      // as a max and a min.
      return new MiningScopeMetricsStatsImpl(totalInvalidViews, numberOfCreatedViews,
          averageCreatedViewsPerProcess, maxCreatedViewsPerProcess, minCreatedViewsPerProcess,
          averageAttributeFiltersPerView, maxAttributeFiltersPerView, minAttributeFiltersPerView,
          averageAttributeValuesPerView, maxAttributeValuesPerView, minAttributeValuesPerView,
          averageActivityFiltersPerView, maxActivityFiltersPerView, minActivityFiltersPerView,
          averageMergedActivityFiltersPerView, maxMergedActivityFiltersPerView, minMergedActivityFiltersPerView,
          averageDirectSequenceFiltersPerView, maxDirectSequenceFiltersPerView, minDirectSequenceFiltersPerView,
          averageIndirectSequenceFiltersPerView, maxIndirectSequenceFiltersPerView, minIndirectSequenceFiltersPerView,
          averageDurationFiltersPerView, maxDurationFiltersPerView, minDurationFiltersPerView,
          viewsWithAttributeFilter, viewsWithActivityFilter, viewsWithDirectSequenceFilter,
          viewsWithIndirectSequenceFilter, viewsWithDurationFilter);
    }
  }

}
