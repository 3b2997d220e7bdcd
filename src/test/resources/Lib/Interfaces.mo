within Lib;
package Interfaces "Partial models"
  import Modelica.Electrical.Analog.Interfaces.*;
  partial model OnePort "Two pins"
    PositivePin p "Positive pin";
    NegativePin n;
    SI.Voltage v;
    SI.Current i;
  equation
    v = p.v - n.v;
    0 = p.i + n.i;
    i = p.i;
  end OnePort;
  partial model Icon "Icon"
  end Icon;
  partial model ShortIcon = Icon;
  partial model PartialHeater
    parameter SI.Resistance Rs[3] = {1, 2, 3};
    Real q;
  end PartialHeater;
end Interfaces;
