within Lib;
package Util "Several classes in one file"
  function limit "Clamps x"
    input Real x;
    input Real lo = -1;
    input Real hi = 1;
    output Real y;
  protected
    Integer n;
  algorithm
    y := x;
    if x > hi then
      y := hi;
    elseif x < lo then
      y := lo;
    else
      y := x;
    end if;
    for j in 1:3 loop
      n := n + j;
    end for;
    while n > 10 loop
      n := n - 1;
    end while;
  end limit;
  function ext
    input Real x;
    output Real y;
  external "C" y = cext(x) annotation(Library = "m");
  end ext;
  record Data
    Real a[2, 2] = [1, 2; 3, 4];
  end Data;
  block Gain
    parameter Real k = 1;
    Modelica.Blocks.Interfaces.RealInput u;
    Modelica.Blocks.Interfaces.RealOutput y;
  equation
    y = k*u;
  end Gain;
  model Heater
    extends Lib.Interfaces.PartialHeater(q(start = 1));
    Boolean on(start = false);
    Real x[3];
    Lib.Mode mode = if on then Lib.Mode.On else Lib.Mode.Off;
  initial equation
    x = zeros(3);
  equation
    for j in 1:3 loop
      der(x[j]) = -x[j]/Rs[j] + q;
    end for;
    when time > 1 then
      on = not pre(on);
    elsewhen time > 2 then
      reinit(x[1], 0);
    end when;
    if on then
      q = sum(x[j]^2 for j in 1:3)*k;
    else
      q = -limit(x[end]);
    end if;
  end Heater;
  model Pipe
    Modelica.Thermal.FluidHeatFlow.Interfaces.FlowPort_a a(medium(rho = 2));
    Modelica.Thermal.FluidHeatFlow.Interfaces.FlowPort_a b;
  equation
    a.p = b.p;
    a.m_flow + b.m_flow = 0;
  end Pipe;
end Util;
